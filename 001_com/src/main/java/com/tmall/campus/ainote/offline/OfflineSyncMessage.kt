/*
 * Note events the offline sync reacts to: a note took over a synced recording, or a note was
 * deleted.
 */
package com.tmall.campus.ainote.offline

sealed class Message

class TakeOver(val noteId: Long) : Message()

class Delete(val noteId: Long) : Message()
