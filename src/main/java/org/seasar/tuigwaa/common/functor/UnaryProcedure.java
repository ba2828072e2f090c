package org.seasar.tuigwaa.common.functor;

/**
 * 1つの引数をとり実行を期待する関数です。
 * @param <F>  第1引数の型
 *
 */
public interface UnaryProcedure<F> {

    /**
     * 1つの引数をとり実行を期待する関数です。
     * @param obj 1つの引数
     */
    public void run(F obj);

}
