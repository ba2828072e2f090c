/*
 * Collects ready-made functor constants: numeric addition, maximum, six comparison predicates, a
 * collection-size function, and a lookup from short opcode strings to the comparison predicates.
 * MAX is built on GT, and the opcode map is filled once in a static block and then made read-only.
 */
package org.seasar.tuigwaa.common.functor;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Op {
    public static final BinaryFunction SUM = new BinaryFunction() {
        public Object evaluate(Object left, Object right) {
            // Both operands must share one boxed type among Long, Double, Integer or Float. For
            // example, Long 2 and Long 3 give Long 5, but Long 2 and Integer 3 match no branch and
            // give null; Long and Integer sums wrap on overflow.
            if ((left instanceof Long) && (right instanceof Long)) {
                return new Long(
                                ((Long) left).longValue() + ((Long) right)
                                                .longValue());
            } else if ((left instanceof Double) && (right instanceof Double)) {
                return new Double(((Double) left).doubleValue()
                                + ((Double) right).doubleValue());
            } else if ((left instanceof Integer) && (right instanceof Integer)) {
                return new Integer(
                                ((Integer) left).intValue() + ((Integer) right)
                                                .intValue());
            } else if ((left instanceof Float) && (right instanceof Float)) {
                return new Float(((Float) left).floatValue()
                                + ((Float) right).floatValue());
            }
            return null;
        }
    };

    public static final BinaryFunction MAX = new BinaryFunction() {
        public Object evaluate(Object left, Object right) {
            // Left is returned only when it compares strictly greater; on a tie or a null left,
            // right is returned, so MAX(null, 5) gives 5.
            return GT.test(left, right) ? left : right;
        }
    };

    public static final BinaryPredicate EQ = new BinaryPredicate() {
        public boolean test(Object left, Object right) {
            // Two nulls are equal; otherwise left.equals decides.
            return (left == null) ? right == null : left.equals(right);
        }
    };

    public static final BinaryPredicate NE = new BinaryPredicate() {
        public boolean test(Object left, Object right) {
            return (left == null) ? right != null : !left.equals(right);
        }
    };

    public static final BinaryPredicate LT = new BinaryPredicate() {
        public boolean test(Object left, Object right) {
            // Each ordering predicate returns false for a null left and casts left to Comparable,
            // so a non-Comparable left throws ClassCastException.
            if (left == null)
                return false;
            if (((Comparable) left).compareTo(right) < 0)
                return true;
            else
                return false;
        }
    };

    public static final BinaryPredicate LE = new BinaryPredicate() {
        public boolean test(Object left, Object right) {
            if (left == null)
                return false;
            if (((Comparable) left).compareTo(right) <= 0)
                return true;
            else
                return false;
        }
    };

    public static final BinaryPredicate GT = new BinaryPredicate() {
        public boolean test(Object left, Object right) {
            if (left == null)
                return false;
            if (((Comparable) left).compareTo(right) > 0)
                return true;
            else
                return false;
        }
    };

    public static final BinaryPredicate GE = new BinaryPredicate() {
        public boolean test(Object left, Object right) {
            if (left == null)
                return false;
            if (((Comparable) left).compareTo(right) >= 0)
                return true;
            else
                return false;
        }
    };

    public static Map<String, BinaryPredicate> OP_MAP;
    static {
        Map<String, BinaryPredicate> tmp = new HashMap<String, BinaryPredicate>();
        tmp.put("eq", EQ);
        tmp.put("ne", NE);
        tmp.put("lt", LT);
        tmp.put("le", LE);
        tmp.put("gt", GT);
        tmp.put("ge", GE);

        // Wrapped read-only after filling, so put on OP_MAP throws UnsupportedOperationException,
        // though the field itself is not final.
        OP_MAP = Collections.unmodifiableMap(tmp);
    }

    public static BinaryPredicate getInstance(String opcode) {
        // Keys are lowercase, so "lt" gives LT, while any other string, including "LT", returns
        // null.
        return OP_MAP.get(opcode);
    }

    public static final UnaryFunction COLLECTIONSIZE_FUNCTION = new UnaryFunction() {
        public Object evaluate(Object obj) {
            Collection col = (Collection) obj;
            // A null collection counts as size 0; any non-Collection argument throws
            // ClassCastException.
            if (col == null) {
                return new Integer(0);
            }
            return new Integer(col.size());
        }
    };

}
