package org.seasar.tuigwaa.common.functor;

import java.util.ArrayList;
import java.util.List;

/**
 * 実行クラスを動的に変更可能ににするためのクラスです。<br>
 * コンストラクタでUnaryProcedureが追加されるので、
 * runを実行すると追加したUnaryProcedureのrunが
 * 呼び出される仕組みです。
 * @param <F> 実行クラスタイプ
 */
public class CompositeUnaryProcedure<F> implements UnaryProcedure<F> {

    private List<UnaryProcedure<F>> list = new ArrayList<UnaryProcedure<F>>();

    /**
     * コンストラクタです。
     */
    public CompositeUnaryProcedure() {

    }
    /**
     * コンストラクタです。
     * @param f UnaryProcedure
     */
    public CompositeUnaryProcedure(UnaryProcedure<F> f) {
        add(f);
    }
    /**
     * コンストラクタです。
     * @param f UnaryProcedure
     * @param g UnaryProcedure
     */
    public CompositeUnaryProcedure(UnaryProcedure<F> f, UnaryProcedure<F> g) {
        add(f);
        add(g);
    }
    /**
     * UnaryProcedureをセットします。
     * @param f UnaryProcedure
     * @return CompositeUnaryProcedure自身を返します。
     */
    public CompositeUnaryProcedure add(UnaryProcedure<F> f) {
        // Duplicates are kept, so a procedure added twice runs twice.
        list.add(f);
        return this;
    }
    /**
     * 内部リストにあるUnaryPrecedure.runをループで実行します。
     * @param obj 引数
     */
    public void run(F obj) {

        // Unlike the composite functions, this runs in insertion order, passing the same obj to
        // each. A null entry throws NullPointerException and stops the remaining procedures.
        for (UnaryProcedure<F> p : list) {
            p.run(obj);
        }
    }

}
