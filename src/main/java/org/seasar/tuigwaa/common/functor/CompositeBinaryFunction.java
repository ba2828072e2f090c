package org.seasar.tuigwaa.common.functor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * BinaryFunctionインタフェースの合成クラスです。
 *
 */
public class CompositeBinaryFunction implements Serializable, BinaryFunction {

    private static final long serialVersionUID = 1L;

    private List<BinaryFunction> list = new ArrayList<BinaryFunction>();

    /**
     * コンストラクタです。
     */
    public CompositeBinaryFunction() {
    }
    /**
     * 引数付コンストラクタです。
     * @param f BinaryFunction
     */
    public CompositeBinaryFunction(final BinaryFunction f) {
        of(f);
    }
    /**
     * 引数付コンストラクタです。
     * @param f BinaryFunction
     * @param g BinaryFunction
     */
    public CompositeBinaryFunction(BinaryFunction f, BinaryFunction g) {
        of(f);
        of(g);
    }
    /**
     * BinaryFunctionをセットします。<br>
     * なお、実処理時には、listの逆順に実行されるので注意
     * @param f BinaryFunction
     * @return このオブジェクト自身。
     */
    public CompositeBinaryFunction of(BinaryFunction f) {
        list.add(f);
        return this;
    }
    /**
     * 評価を行います。
     * @param arg1 第1引数
     * @param arg2 第2引数
     * @return 評価後の戻り値
     */
    public Object evaluate(Object arg1, Object arg2) {
        // Runs the functions from the last added to the first, feeding each result in as the next
        // arg1. With of(f).of(g), the result is f(g(arg1, arg2), arg2). arg2 reaches every
        // function unchanged. Null entries are skipped, and an empty list returns arg1 as given.
        ListIterator<BinaryFunction> iter = list.listIterator(list.size());

        while (iter.hasPrevious()) {
            BinaryFunction function = iter.previous();

            if (function == null) {
                continue;
            }

            arg1 = function.evaluate(arg1, arg2);
        }

        return arg1;
    }
}
