/*
 * Walks one of several index-addressable sources through a single shared counter, with the integer
 * kind fixed at construction choosing how the source is cast and read. Kinds 0 through 4 count the
 * index up from zero toward the source's size. Any other kind counts down from the descriptor's
 * element count to zero. Only the menu kind supports removal, which steps back to the item the
 * last next call returned.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package iterators

import android.view.Menu
import androidx.compose.runtime.collection.IdentityArraySet
import java.util.NoSuchElementException
import kotlinx.serialization.descriptors.SerialDescriptor

/**
 * Index-based iterator over several kinds of sources; [kind] selects how [source] is read.
 */
class IndexedIterator<T>(val kind: Int, val source: Any) : MutableIterator<T> {
    override fun hasNext(): Boolean = when (kind) {
        0 -> index < (source as o.k_2).h()
        1 -> index < (source as IdentityArraySet<*>).size
        2 -> index < (source as Menu).size()
        3 -> index < (source as cc.d_2).b()
        4 -> index < (source as Array<*>).size
        else -> index > 0
    }

    var index = 0

    @Suppress("UNCHECKED_CAST")
    override fun next(): T = when (kind) {
        0 -> (source as o.k_2).i(index++)
        1 -> (source as IdentityArraySet<*>).values[index++] ?: throw NullPointerException("null cannot be cast to non-null type T of androidx.compose.runtime.collection.IdentityArraySet")
        2 -> (source as Menu).getItem(index++) ?: throw IndexOutOfBoundsException()
        3 -> {
            if (!hasNext()) {
                throw NoSuchElementException()
            }

            (source as cc.d_2).get(index++)
        }
        4 -> try {
            (source as Array<T>)[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // The index was already incremented before the access failed, so decrementing it
            // leaves the position unchanged after the exception.
            index--
            throw NoSuchElementException(e.message)
        }
        else -> {
            val descriptor = source as SerialDescriptor
            // Counting down still yields elements in order: with elementsCount 3, the index goes
            // 3, 2, 1 and fetches elements 0, 1, 2, after which hasNext sees 0 and stops.
            descriptor.getElementDescriptor(descriptor.elementsCount - index--)
        }
    } as T

    override fun remove() {
        when (kind) {
            2 -> {
                // Stepping back targets the item just returned, so after it is removed the
                // following item shifts into that slot and the next call reads it.
                val menuItem = (source as Menu).getItem(--index)
                if (menuItem != null) {
                    source.removeItem(menuItem.itemId)
                } else {
                    throw IndexOutOfBoundsException()
                }
            }
            else -> throw UnsupportedOperationException("Operation is not supported for read-only collection")
        }
    }

    // Counts down the descriptor's remaining elements.
    constructor(descriptor: SerialDescriptor) : this(5, descriptor) {
        // Starting at the count lets hasNext treat the remaining count as greater than zero.
        index = descriptor.elementsCount
    }

    constructor(array: Array<out Any?>) : this(4, array)
}
