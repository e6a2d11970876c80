// Stand-in for an outside list that no registry serves.
package o

class k_2(items: List<Any?>) : ArrayList<Any?>(items) {
    fun h() = size

    fun i(index: Int) = get(index)
}
