/*
 * Holds one page of OrbitPost items with their total count; page defaults to 1.
 */
package com.beltavex.app.data.model

data class OrbitFeed(
    val list: List<OrbitPost> = emptyList(),
    val total: Int = 0,
    val page: Int = 1
)
