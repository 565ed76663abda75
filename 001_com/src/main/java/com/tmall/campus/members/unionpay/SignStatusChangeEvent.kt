/*
 * Declares an empty class, so an instance carries no data beyond its type.
 */
package com.tmall.campus.members.unionpay

class SignStatusChangeEvent
