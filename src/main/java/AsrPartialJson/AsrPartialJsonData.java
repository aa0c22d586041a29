/*
 * Gson sets both fields from JSON keys of the same names; a missing key leaves its field null.
 */
package AsrPartialJson;

/**
 * 语音识别中间结果（asr.partial）返回的json数据，由Gson解析
 */
public class AsrPartialJsonData {
    private String result_type;    //结果类型，最终结果为 "final_result"
    private String best_result;    //最佳识别结果

    public String getResult_type() {
        return result_type;
    }

    public String getBest_result() {
        return best_result;
    }
}
