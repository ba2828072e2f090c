package org.seasar.tuigwaa.common.functor;

/**
 * 2つの引数を受け取る関数です。
 * @param <F>  評価できる値のタイプ
 * @param <G>  第１引数のタイプ
 * @param <H>  第２引数のタイプ
 *
 */
public interface BinaryFunction<F, G, H> {

    /**
     * 2つの引数を受け取る関数です。
     * @param arg1 第1引数
     * @param arg2 第2引数
     * @return 評価後値
     */
    public F evaluate(G arg1, H arg2);

}
