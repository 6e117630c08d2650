// Stand-in for the query language of Supabase's REST layer (PostgREST), as the app's SupabaseClient
// uses it: column filters (eq, neq, in, cs, is, not), or=(...), order, limit and select, applied to
// the in-memory rows of BackendServer. Values are compared in their text form (100 == "100",
// false == "false").
package com.pellero.stubs

import org.json.JSONArray
import org.json.JSONObject
import java.net.URLDecoder

/** Query-string pairs, URL-decoded, in request order. */
internal fun parseParams(rawQuery: String?): List<Pair<String, String>> =
    rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.map {
        val k = it.substringBefore('=')
        val v = it.substringAfter('=', "")
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
    }

/** A JSON value as text: null for missing/JSON null, whole numbers without ".0". */
internal fun valueText(v: Any?): String? = when {
    v == null || v == JSONObject.NULL -> null
    v is Number -> v.toDouble().let { d -> if (d == Math.rint(d) && Math.abs(d) < 1e15) d.toLong().toString() else d.toString() }
    else -> v.toString()
}

private fun interface Filter { fun test(row: JSONObject): Boolean }

private class OrderKey(val col: String, val desc: Boolean)

internal class RestQuery(params: List<Pair<String, String>>) {
    private val filters = mutableListOf<Filter>()
    private var order = emptyList<OrderKey>()
    private var limit: Int? = null
    private var select: List<String>? = null

    init {
        for ((k, v) in params) when (k) {
            "select" -> select = v.split(',').map { it.trim() }
            "order" -> order = v.split(',').map { val p = it.trim().split('.'); OrderKey(p[0], p.getOrNull(1) == "desc") }
            "limit" -> limit = v.toInt()
            "or" -> {
                val alternatives = splitTop(v.removeSurrounding("(", ")")).map { cond(it.substringBefore('.'), it.substringAfter('.')) }
                filters += Filter { r -> alternatives.any { it.test(r) } }
            }
            else -> filters += cond(k, v)
        }
    }

    fun matches(row: JSONObject) = filters.all { it.test(row) }

    /** Filters, sorts (missing values last), limits and projects the rows. */
    fun apply(rows: List<JSONObject>): JSONArray {
        var out = rows.filter(::matches)
        if (order.isNotEmpty()) out = out.sortedWith { a, b -> compareRows(a, b) }
        limit?.let { out = out.take(it) }
        val cols = select
        if (cols != null && "*" !in cols) out = out.map { r -> JSONObject().apply { cols.filter(r::has).forEach { put(it, r.get(it)) } } }
        return JSONArray(out)
    }

    private fun compareRows(a: JSONObject, b: JSONObject): Int {
        for (k in order) {
            val x = valueText(a.opt(k.col)); val y = valueText(b.opt(k.col))
            val c = when {
                x == null && y == null -> 0
                x == null -> return 1
                y == null -> return -1
                else -> { val nx = x.toDoubleOrNull(); val ny = y.toDoubleOrNull(); if (nx != null && ny != null) nx.compareTo(ny) else x.compareTo(y) }
            }
            if (c != 0) return if (k.desc) -c else c
        }
        return 0
    }
}

/** One column condition, "op.argument" (e.g. "eq.5", "in.(a,b)", "cs.["x"]", "is.null", "not.is.null"). */
private fun cond(col: String, expr: String): Filter {
    val op = expr.substringBefore('.')
    val arg = expr.substringAfter('.', "")
    if (op == "not") { val inner = cond(col, arg); return Filter { !inner.test(it) } }
    require(op in setOf("eq", "neq", "in", "cs", "is")) { "Unsupported operator: $op" }
    return Filter { r ->
        val v = valueText(r.opt(col))
        when (op) {
            "eq" -> v == arg
            "neq" -> v != null && v != arg
            "in" -> v in arg.removeSurrounding("(", ")").split(',').map { it.trim().removeSurrounding("\"") }
            "cs" -> arrayTexts(r.opt(col))?.containsAll(arrayTexts(arg).orEmpty()) == true
            else -> if (arg == "null") v == null else v == arg
        }
    }
}

/** Elements of a JSON array (or of its text "[...]" / Postgres form "{a,b}") as text; null when not an array. */
private fun arrayTexts(v: Any?): List<String>? {
    val arr = when {
        v is JSONArray -> v
        v is String && v.startsWith("[") -> JSONArray(v)
        v is String && v.startsWith("{") -> return v.removeSurrounding("{", "}").split(',').map { it.trim().removeSurrounding("\"") }
        else -> return null
    }
    return (0 until arr.length()).map { valueText(arr.opt(it)).orEmpty() }
}

/** Splits on commas outside parentheses: "a.eq.1,b.in.(2,3)" → ["a.eq.1", "b.in.(2,3)"]. */
private fun splitTop(s: String): List<String> {
    val out = mutableListOf<String>()
    val cur = StringBuilder()
    var depth = 0
    for (c in s) {
        if (c == '(') depth++ else if (c == ')') depth--
        if (c == ',' && depth == 0) { out += cur.toString(); cur.clear() } else cur.append(c)
    }
    if (cur.isNotEmpty()) out += cur.toString()
    return out
}
