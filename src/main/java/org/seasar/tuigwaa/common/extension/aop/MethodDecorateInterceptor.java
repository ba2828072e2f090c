/*
 * Declares how a MethodRegister is bound to a decorating interceptor, along with string labels for
 * its before, delegate and after phases.
 */
package org.seasar.tuigwaa.common.extension.aop;

/**
 * メソッドデコレータインタフェースです。
 * 
 *
 */
public interface MethodDecorateInterceptor {

    public static final String METHOD_BEFORE = "before";
    public static final String METHOD_DELEGATE = "delegate";
    public static final String METHOD_AFTER = "after";

    /**
     * 新しいMethodRegisterをバインドします。
     * 
     * @param mr MethodRegister
     */
    public void bindRegister(MethodRegister mr);
}
