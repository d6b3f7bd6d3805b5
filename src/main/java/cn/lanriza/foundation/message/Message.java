/*
 * Maps fixed six-digit result codes to descriptive texts and renders each one as a
 * {"code","message"} JSON object. Codes starting with 800 group failures by area, 000000 is
 * success, and 999999 is the fallback for anything unrecognised.
 */
package cn.lanriza.foundation.message;

/**
 * 消息
 */
public enum Message {

	SUCCESS("000000", "成功"),
	
	SEND_SUCCESS("000001", "请求发送成功"),
	SEND_FAIL("800201", "请求发送失败"),
	UNSUPPORT_EDENCODING_EXCEPTION("800202","UnsupportedEncodingException"),
	CLIENT_PROTOCOL_EXCEPTION("800203","ClientProtocolException"),
	MALFORMED_URL_EXCEPTION("800204","MalformedURLException"),
	CONNECTION_FAIL("800205","UnsupportedEncodingException"),
	REQUEST_FAIL("800206", "请求失败"),
	VERIFICATION_CODE_SEND_FAIL("800207", "验证码发送失败"),
	
	FILE_NOT_FOUND("800401", "文件未找到"),
	FILE_NOT_EXIST("800402", "文件不存在"),
	IO_EXCEPTION("800403","IO读写异常"),
	
	KEY_LENGTH_WRONG("800501", "密钥长度错误"),
	CIPHER_LENGTH_WRONG("800502", "密文长度错误"),
	
	GROUP_KEY_WRONG("800701", "组密钥不存在或组密钥存在错误"),
	ENCRYPTION_FAILED("800702", "加密失败"),
	DECRYPTION_FAILED("800703", "解密失败"),
	CIPHER_ERROR("800704", "密文错误"),
	GENERATE_KEY_FAILURE("800705", "生成密钥失败"),
	
	ID_OR_PHONENUMBER_IS_NULL("800801", "ID或者手机号为空"),
	VERIFICATION_CODE_TIMEOUT("800802", "验证码超时或已失效"),
	VERIFICATION_CODE_VALIDATION_FAILED("800803", "验证码校验失败"),
	LACK_PARAMETER("800804", "缺少请求参数"),
	APPLY_CERT_FAIL("800805", "申请证书失败"),
	DATA_UPDATE_EXCEPTION("800806", "数据更新异常"),
	
	UNKNOWN_ERROR("999999", "未知错误");

	private String code;
	private String message;

	Message(String code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
	
	/**
	 * Linear scan over all constants; equals is called on the constant's code, so a null or
	 * unknown code returns UNKNOWN_ERROR instead of throwing.
	 */
	public static Message getInstanceByCode(String code){
		for(Message m:Message.values()){
			if(m.getCode().equals(code)){
				return m;
			}
		}
		return Message.UNKNOWN_ERROR;
	}
	
	/**
	 * 转换为JSON字符串
	 * @return
	 */
	public String toJsonString(){
		// Code and message are inserted verbatim without escaping, which works because none of the
		// fixed texts contains a quote or backslash.
		return "{\"code\":\"" + code + "\",\"message\":\"" + message + "\"}";
	}
}
