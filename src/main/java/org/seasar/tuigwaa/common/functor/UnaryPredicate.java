package org.seasar.tuigwaa.common.functor;

/**
 * 1つの引数を受け取る関数です。
 * testメソッドに対し、条件式を加味した戻り値が返されます。
 * @param <F>  第1引数の型
 *
 */
public interface UnaryPredicate<F> {

    /**
     * 1つの引数を受け取る関数です。
     * @param obj 1つの引数
     * @return 条件に合う場合はtrue,そうでない場合はfalseを返す。
     */
    public boolean test(F obj);

}
