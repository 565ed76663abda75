/*
 * Event with no fields, so its type alone carries meaning to receivers.
 */
package com.tmall.campus.ainote.bean

class NoteEditEvent
