/*
 * Routes each call made through a dynamic proxy to the real callback, first unregistering the
 * crash handler stored under key in UncaughtHandler.
 */
package com.pelvinex.mobileEnablement.module.inAppCore.exceptionhandle.helper

import com.pelvinex.mobileEnablement.displayCard.filter.UncaughtHandler
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Proxy

class CallbackWrapper<T>(
    private val callback: T,
    private val key: String
) : InvocationHandler {
    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    override fun invoke(proxy: Any?, method: Method, args: Array<Any>?): Any? {
        Logger.log("UEH callback proxy $method")
        // Done before the target runs, so the handler is gone even if the callback then throws.
        UncaughtHandler.unregister(key)
        return  method.invoke(callback, *(args ?: arrayOf()))
    }
}

/**
 * The proxy implements only the interfaces declared directly on the receiver's class, not
 * inherited ones.
 */
fun Any.createProxyInstance(handler: InvocationHandler): Any = Proxy.newProxyInstance(
    this.javaClass.classLoader, // use the class loader of the object's class
    this.javaClass.interfaces, // use its interfaces
    handler // pass the handler delegate
)
