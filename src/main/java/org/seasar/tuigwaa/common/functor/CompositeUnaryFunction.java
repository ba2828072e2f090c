/*
 * Chains one-argument functions of a single type into one function. They are applied from the last
 * added to the first, with each output feeding the next.
 */
package org.seasar.tuigwaa.common.functor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * 内部に持つUnaryFunctionの評価を
 * 内部リストの逆順に実行します。
 * @param <F>  実行のタイプ
 *
 */
public class CompositeUnaryFunction<F> implements Serializable, UnaryFunction<F, F> {

    private static final long serialVersionUID = 1L;

    private List<UnaryFunction<F, F>> list = new ArrayList<UnaryFunction<F, F>>();
    /**
     * コンストラクタです。
     */
    public CompositeUnaryFunction() {

    }
    /**
     * 引数付コンストラクタです。
     * @param f UnaryFunction
     */
    public CompositeUnaryFunction(final UnaryFunction<F, F> f) {
        of(f);
    }
    /**
     * 引数付コンストラクタです。
     * @param f UnaryFunction
     * @param g UnaryFunction
     */
    public CompositeUnaryFunction(final UnaryFunction<F, F> f, final UnaryFunction<F, F> g) {
        of(f);
        of(g);
    }
    /**
     * 引数をUnaryFunctionにセットします。<br>
     * 評価時は内部リストの逆順に実行されるので、注意
     * @param f UnaryFunction
     * @return CompositeUnaryFunction自身を返します。
     */
    public CompositeUnaryFunction<F> of(final UnaryFunction<F, F> f) {
        list.add(f);
        return this;
    }
    /**
     * 評価を実行します。
     */
    public F evaluate(final F obj) {

        // Iterating from the end means that after of(f).of(g), evaluate(x) returns f(g(x)); with
        // an empty list the input comes back unchanged.
        ListIterator<UnaryFunction<F, F>> itr = list.listIterator(list.size());
        F ret = obj;
        while (itr.hasPrevious()) {
            UnaryFunction<F, F> f = itr.previous();
            // Unlike the binary composite, null entries are not skipped, so a null added through
            // of throws NullPointerException here.
            ret = f.evaluate(ret);
        }
        return ret;
    }
}
