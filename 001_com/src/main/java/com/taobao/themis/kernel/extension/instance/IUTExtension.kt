/*
 * Marker extension type that adds no members beyond IExtension.
 */
package com.taobao.themis.kernel.extension.instance

interface IUTExtension : IExtension
