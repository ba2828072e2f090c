package org.seasar.tuigwaa.common.extension.aop;

import java.util.List;

import org.aopalliance.intercept.MethodInvocation;

/**
 * メソッドレジスタインタフェースです。
 * 
 *
 */
public interface MethodRegister {

    /**
     * メソッドの呼び出しの前に呼び出される機能のセットを返します。
     * 
     * @param invocation
     */
    public MethodInvoker[] getBeforeMethodInvokers(MethodInvocation invocation);

    /**
     * メソッドの代理の機能を返します。
     * 
     * @param invocation
     */
    public MethodInvoker getDelegateMethodInvoker(MethodInvocation invocation);

    /**
     * メソッドの呼び出しの後に呼び出される機能のセットを返します。
     * 
     * @param invocation
     */
    public List getAfterMethodInvokers(MethodInvocation invocation);

}
