package org.seasar.tuigwaa.common.functor;

/**
 * 引数のない関数型インタフェースです。
 * @param <F>  関数実行後のタイプ
 *
 */
public interface Function<F> {

    /**
     * 関数を実行します。
     * @return 実行後の結果を返します。
     */
    public F evaluate();

}
