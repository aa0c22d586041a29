/*
 * Gson fills these private fields by matching JSON key names exactly; a missing key leaves desc
 * null and both codes 0.
 */
package AsrFinishJson;

/**
 * 语音识别结束（asr.finish）返回的json数据，由Gson解析
 */
public class AsrFinishJsonData {
    private String desc;     //结果描述，成功时为 "Speech Recognize success."
    private int error;       //错误码
    private int sub_error;   //错误子码

    public String getDesc() {
        return desc;
    }

    public int getError() {
        return error;
    }

    public int getSub_error() {
        return sub_error;
    }
}
