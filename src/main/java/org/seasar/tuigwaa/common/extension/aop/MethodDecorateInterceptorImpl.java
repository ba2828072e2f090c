/*
 * Wraps a method call with extra steps taken from a bound MethodRegister. If no register is bound,
 * invoke simply proceeds. Otherwise doDecorate asks the register for this invocation's before
 * invokers, delegate and after list. It then runs the befores, then either the delegate or the
 * real method, then the afters, and returns the middle step's result. The register field is read
 * on every call, so bindRegister affects all later calls.
 */
package org.seasar.tuigwaa.common.extension.aop;

import java.util.Iterator;
import java.util.List;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * デコレータメソッドを実現する、AOPアライアンスインターセプタの
 * 実装です。 検出されたメソッドに基づいているので、 新しいメソッドがMethodRegisterにバインドした後は
 * MethodDecorateInterceptorImplは、それにしたがって動作します。
 * 
 * bean定義ファイルでこの定義を使用する例です。
 * 
 * 
 * <bean id="beforeInterceptor" class=
 * "org.seasar.tuigwaa.common.extension.aop.MethodDecorateInterceptorImpl"/>
 * <bean id="proxy" class=
 * "org.springframework.aop.framework.ProxyFactoryBean">
 * <property name="proxyInterfaces">
 * <value>org.seasar.tuigwaa.common.extension.aop.example.MyFilter
 * </value>
 * </property> <property name="target"> <ref bean="target"/> </property>
 * <property name="interceptorNames"> <list> <idref bean=
 * "beforeInterceptor"/> </list> </property> </bean>
 * 
 */
public class MethodDecorateInterceptorImpl implements MethodInterceptor,
                MethodDecorateInterceptor {
    /**
     * Null until bindRegister is called; while null, every call passes straight through to the
     * target.
     */
    private MethodRegister register;

    public MethodDecorateInterceptorImpl() {
    }

    public void bindRegister(MethodRegister mr) {
        register = mr;
    }

    public Object invoke(MethodInvocation methodInvocation) throws Throwable {

        if (register != null) {
            return doDecorate(methodInvocation);
        }
        return methodInvocation.proceed();
    }

    private Object doDecorate(MethodInvocation methodInvocation) throws Throwable {

        // All three lookups are made before any step runs, each from the same invocation.
        MethodInvoker[] beforeInvokers = register
                .getBeforeMethodInvokers(methodInvocation);
        List afterInvokers = register.getAfterMethodInvokers(methodInvocation);
        MethodInvoker delegateInvoker = register
                .getDelegateMethodInvoker(methodInvocation);

        Object ret = null;

        // 今 指定されたbefore-methodを呼び出す。
        doInvoke(beforeInvokers, methodInvocation);

        // 今 現在delegateメソッドを呼び出します。
        if (delegateInvoker != null) {
            // A delegate replaces the target: proceed is never called, so the target method does
            // not run and the delegate's return value becomes the call's result.
            ret = doInvoke(delegateInvoker, methodInvocation);
        } else {
            ret = methodInvocation.proceed();
        }

        // 今、afterメソッドを呼び出します。
        doInvoke(afterInvokers, methodInvocation);

        return ret;
    }

    private void doInvoke(MethodInvoker[] invokerArray,
                    MethodInvocation methodInvocation) {

        // A null array means no before steps; otherwise each element runs in array order with the
        // call's arguments, and its result is discarded.
        if (invokerArray == null) {
            return;
        }

        for (int i = 0; i < invokerArray.length; i++) {
            doInvoke(invokerArray[i], methodInvocation);
        }
    }

    private Object doInvoke(MethodInvoker invoker,
                    MethodInvocation methodInvocation) {

        return invoker.invoke(methodInvocation.getArguments());
    }

    // after-メソッドが呼び出し・戻り値がないときは順番中に呼び出され、
    // 無視されます。
    private void doInvoke(List invokerList, MethodInvocation methodInvocation) {

        if (invokerList == null) {
            return;
        }
        Iterator i = invokerList.iterator();

        while (i.hasNext()) {
            // Each list element is cast to InvokerFunction, so any other type throws
            // ClassCastException; evaluate results are discarded and the earlier return value
            // stands.
            InvokerFunction invoker = (InvokerFunction) i.next();

            invoker.evaluate(methodInvocation.getArguments());
        }
    }
}
