// Stands in for the JetpackMvvm library (me.hgj.jetpackmvvm), which no registry serves.
package me.hgj.jetpackmvvm.base

import java.lang.reflect.ParameterizedType

/** The first type argument of [start]'s superclasses that is a [bound], e.g. the VM of Screen : Base<VM, DB>. */
@Suppress("UNCHECKED_CAST")
internal fun <T> typeArgument(start: Class<*>, bound: Class<T>): Class<T> {
    var c: Class<*>? = start
    while (c != null) {
        val type = c.genericSuperclass
        if (type is ParameterizedType) {
            type.actualTypeArguments.forEach { if (it is Class<*> && bound.isAssignableFrom(it)) return it as Class<T> }
        }
        c = c.superclass
    }
    throw IllegalStateException("${start.name} names no ${bound.simpleName} type argument")
}
