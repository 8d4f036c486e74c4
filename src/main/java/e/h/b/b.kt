/*
 * Copies a collection's elements into an array without trusting the reported size. If the iterator
 * yields more elements than size, the array grows. If it yields fewer, the result is trimmed.
 */
@file:JvmName("b")

package e.h.b

import java.util.Arrays

/**
 * Shared empty result, returned when the collection has no elements.
 */
@JvmField
val a: Array<Any?> = arrayOfNulls(0)

fun a(collection: Collection<*>): Array<Any?>
{
    val size = collection.size
    if(size != 0)
    {
        val iterator = collection.iterator()
        if(iterator.hasNext())
        {
            var result = arrayOfNulls<Any?>(size)
            var index = 0
            while(true)
            {
                val added = index + 1
                result[index] = iterator.next()
                // The array is full. It is returned if iteration has ended, otherwise it grows.
                if(added >= result.size)
                {
                    if(!iterator.hasNext())
                        return result
                    // Grow by roughly half, capped near the largest array size
                    var newSize = (added * 3 + 1) ushr 1
                    // A computed size no larger than added is replaced by the cap, or, once added
                    // reaches the cap, ends in OutOfMemoryError.
                    if(newSize <= added)
                    {
                        if(added >= Int.MAX_VALUE - 2)
                            throw OutOfMemoryError()
                        newSize = Int.MAX_VALUE - 2
                    }
                    result = Arrays.copyOf(result, newSize)
                }
                else if(!iterator.hasNext())
                {
                    // The iterator ended early, so the array is trimmed to the count actually
                    // written.
                    return Arrays.copyOf(result, added)
                }
                index = added
            }
        }
    }
    return a
}

@Suppress("UNCHECKED_CAST")
fun a(collection: Collection<*>, array: Array<Any?>?): Array<Any?>
{
    // Null is rejected even when the collection is empty.
    if(array == null)
        throw NullPointerException()
    val size = collection.size
    if(size == 0)
    {
        // An empty collection writes null into slot 0 of the caller's array and returns that same
        // array.
        if(array.size > 0)
            array[0] = null
        return array
    }

    val iterator = collection.iterator()
    if(!iterator.hasNext())
    {
        if(array.size > 0)
            array[0] = null
        return array
    }

    // Reuse the given array when it is large enough, otherwise allocate one of the same component type
    var result: Array<Any?> = if(size <= array.size) array else
        (java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>)
    var index = 0
    while(true)
    {
        val added = index + 1
        result[index] = iterator.next()
        if(added >= result.size)
        {
            if(!iterator.hasNext())
                return result
            var newSize = (added * 3 + 1) ushr 1
            if(newSize <= added)
            {
                if(added >= Int.MAX_VALUE - 2)
                    throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = Arrays.copyOf(result, newSize)
        }
        else if(!iterator.hasNext())
        {
            // A reused array that was not filled is marked with null after the last element. For
            // example, 3 elements in a 5-slot array fill 0..2 and set slot 3 to null.
            if(result === array)
            {
                array[added] = null
                return array
            }
            return Arrays.copyOf(result, added)
        }
        index = added
    }
}
