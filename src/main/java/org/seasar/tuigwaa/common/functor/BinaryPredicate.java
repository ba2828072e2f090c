package org.seasar.tuigwaa.common.functor;

/**
 * 2つの引数を受け取る関数です。
 * testメソッドに対し、条件式を加味した戻り値が返されます。
 * @param <F>  第１引数のタイプ
 * @param <G>  第２引数のタイプ
 *
 */
public interface BinaryPredicate<F, G> {

    /**
     * 2つの引数を受け取る関数です。
     * @param arg1 第1引数
     * @param arg2 第2引数
     * @return 条件に合う場合はtrue,そうでない場合はfalseを返す。
     */
    public boolean test(F arg1, G arg2);

}
