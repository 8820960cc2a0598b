/*
 * Wraps CommentItem entries under the key list, and is empty when that key is missing.
 */
package com.beltavex.app.data.model

data class CommentList(
  val list: List<CommentItem> = emptyList(),
)
