package cn.zalvoria.app.widget.gridpasswordview;

/** 
 * <pre>
 * 文件名:PasswordType.java
 *
 * PasswordView对外提供密码输入框的类型
 * </pre>
 */
public enum PasswordType {
    /**
     * Selects which kind of characters the grid password box accepts and whether they are masked.
     */
    NUMBER,			//数字（0-9）
    TEXT,           //文本字符
    TEXTVISIBLE,    //文本
    TEXTWEB;        //文本密码
}
