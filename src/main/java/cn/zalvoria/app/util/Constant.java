/*
 * Holds shared string constants, read statically without creating an instance.
 */
package cn.zalvoria.app.util;

public class Constant {
	// 应用密钥
	public static final String KEY = "YOUR_API_KEY";

}
