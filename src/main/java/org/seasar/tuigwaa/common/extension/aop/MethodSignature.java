/*
 * Identifies a method by its name and parameter types only, ignoring the declaring class and
 * return type. Two Method objects with the same name and argument list are therefore equal and
 * hash alike.
 */
package org.seasar.tuigwaa.common.extension.aop;

import java.lang.reflect.Method;

import org.apache.commons.lang.ArrayUtils;

/**
 * メソッドシグネチャ・クラスです。
 * 
 *
 */
public class MethodSignature {

    /**
     * Cached hash, where 0 means not yet computed; a signature whose real hash is 0 is recomputed
     * on every call.
     */
    private volatile int hashCode = 0;

    private String methodName;

    private Class[] argTypes;

    public MethodSignature(Method method) {

        this.methodName = method.getName();
        this.argTypes = method.getParameterTypes();
    }

    public String getMethodName() {

        return methodName;
    }

    public Class[] getArgTypes() {

        return argTypes;
    }

    public boolean equals(Object obj) {

        if (obj == null || !(obj instanceof MethodSignature)) {
            return false;
        }

        MethodSignature key = (MethodSignature) obj;
        if (this.methodName.equals(key.getMethodName())
                        && ArrayUtils.isEquals(this.getArgTypes(), key
                                        .getArgTypes())) {
            return true;
        }
        return false;
    }

    public int hashCode() {

        if (this.hashCode == 0) {
            int seed = 17;
            int weight = 37;
            this.hashCode = seed;
            // The result is 17 + 37*hash(argTypes) + 37*hash(name), with the array hashed element
            // by element so it agrees with equals.
            this.hashCode += weight * ArrayUtils.hashCode(this.getArgTypes());
            this.hashCode += weight * this.getMethodName().hashCode();
        }
        return this.hashCode;
    }

    public String toString() {

        StringBuilder builder = new StringBuilder();
        for(Class argType: argTypes) {
            builder.append(argType + " ");
        }
        return this.methodName + "( " + builder.toString() + ")";
    }
}
