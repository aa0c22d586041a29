/*
 * Holds app-wide identifiers and server endpoint strings built on the inherited App_HomePage base.
 * The values ending in %s are format templates for String.format.
 */
package app.calverio;

import com.zaldevel.baseclass.BaseConstants;

/**
 * Class initialization calls GlobalApp.getGlobalApp().MarketName() to build AppMarket, so this
 * class must first be used only after GlobalApp.onCreate has stored its instance. AppMarket is
 * "x-" plus the channel name, e.g. "x-abc".
 */
public class AppConstants extends BaseConstants {
	/**
	 * 应用名称
	 */
	public static final String AppPrefix = "putong";
	/**
	 * URL前缀
	 */
	public static final String URLPrefix = "Putong";
	/**
	 * 获取应用市场标记
	 *
	 */
	public static final String AppMarket= "x-"+GlobalApp.getGlobalApp().MarketName();
	// 应用设置
	public static final String AppPayID = "3";
	public static final String App_AppComUrl = App_HomePage + "indexrun.php?s=/AppCom/Api";
	public static final String App_AppOprUrl = App_HomePage + "indexrun.php?s=/AppSaas/Api";
	public static final String App_AppPayUrl = App_HomePage + "indexrun.php?s=/AppCom/Api";
	public static final String App_ShownewsUrl = App_HomePage + "indexrun.php?s=/AppCom/Index/ShowNews.html&pid=%s";
	public static final String App_DaySignUrl = App_HomePage + "indexrun.php?s=/AppCom/Index/SignList.html&userid=%s";
	public static final String App_HelpUrl = App_HomePage + "indexrun.php?s=/AppCom/Index/AppHelp.html";
	public static final String App_HelpShowUrl = App_HomePage + "indexrun.php?s=/AppCom/Index/AppHelpShow.html&pid=%s";
	/**
	 * Only pid is filled in here, because the app name is already fixed in the template.
	 */
	public static final String App_ShareUserUrl = App_HomePage + "indexrun.php?s=/AppCom/Index/ShareAppUrl.html&appname=putong&pid=%s";
	public static final String App_ShareImageUrl = App_HomePage + "BSkin/AppRes/images/putong/sharelogo.png";
	public static final String App_JiaochenUrl = App_HomePage + "indexrun.php?s=/AppCom/Course/AppCourse.html&showtype=1&appname=putong&userid=%s&marketver=%s";
	/**
	 * Takes three arguments in order: user id, version name and market version.
	 */
	public static final String App_MainUrl = App_HomePage + "indexrun.php?s=/AppSaas/Putong/LoadApp.html&userid=%s&vername=%s&marketver=%s";
	public static final String App_KaoshiUrl = App_HomePage + "indexrun.php?s=/AppSaas/Putong/AppExam.html&userid=%s&vername=%s&marketver=%s";
}
