package app.calverio;

/**
 * Activity实现此接口，用于进行返回键的控制
 * 
 */
public interface BackKeyInterface {
	/**
	 * 选择Fragment
	 * 
	 * @param backFragment
	 *            Fragment
	 * @param fragmentType
	 *            Fragment类型
	 */
	void setSelectedFragment(BackKeyFragment backFragment, String fragmentType);
}
