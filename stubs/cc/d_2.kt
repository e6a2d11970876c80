// Stand-in for an outside list that no registry serves.
package cc

class d_2(items: List<Any?>) : ArrayList<Any?>(items) {
    fun b() = size
}
