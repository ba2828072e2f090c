package org.seasar.tuigwaa.common.extension.aop;

/**
 * オブジェクトの振る舞いの定義を行います。
 * 
 *
 */
public interface InvokerFunction {

    /**
     * 振る舞いを行います。
     * 
     * @param prop
     */
    public Object evaluate(Object[] prop);
}
