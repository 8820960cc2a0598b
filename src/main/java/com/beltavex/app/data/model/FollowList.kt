/*
 * Follow records payload; the list is empty when the JSON omits it.
 */
package com.beltavex.app.data.model

data class FollowList(val list: List<FollowInfo> = emptyList())
