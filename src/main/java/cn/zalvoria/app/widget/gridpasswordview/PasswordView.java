package cn.zalvoria.app.widget.gridpasswordview;

/** 
 * <pre>
 * 文件名:PasswordView.java
 *
 * 提供密码输入框的接口
 * </pre>
 */
interface PasswordView {

    /**获取密码*/
    String getPassWord();
    /**设置密码*/
    void setPassword(String password);
    /**设置输入完成的监听*/
    void setOnPasswordChangedListener(GridPasswordView.OnPasswordChangedListener listener);
    /**清空输入框*/
    void clearPassword();
    /**切换密码可见性*/
    void togglePasswordVisibility();
    /**设置密码是否可见*/
    void setPasswordVisibility(boolean visible);
    /**设置密码类型*/
    void setPasswordType(PasswordType passwordType);
}
