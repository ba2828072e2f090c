package org.seasar.tuigwaa.common.functor;

/**
 * 2つの引数をとり実行を期待する関数です。
 * @param <F> 第1引数
 * @param <G> 第2引数
 */
public interface BinaryProcedure<F, G> {

    /**
     * 2つの引数をとり実行を期待する関数です。
     * @param arg1 第1引数
     * @param arg2 第2引数
     */
    public void run(F arg1, G arg2);

}
