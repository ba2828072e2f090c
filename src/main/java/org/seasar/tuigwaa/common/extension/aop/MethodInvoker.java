package org.seasar.tuigwaa.common.extension.aop;

/**
 * メソッドの前後、または代わりに行う振る舞いです。
 *
 */
public interface MethodInvoker {

    /**
     * 振る舞いを行います。
     * 
     * @param args 呼び出されたメソッドの引数
     * @return 代理として呼ばれた場合は、メソッドの戻り値となる値
     */
    public Object invoke(Object[] args);
}
