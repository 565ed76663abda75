/*
 * Describes the publishing templates for posts as three optional groups: custom categories with
 * subcategories, system categories with icons, and AI prompts, keywords and categories. Every
 * property is nullable, so callers must handle any missing list or value.
 */
package com.tmall.campus.community.post.bean

import androidx.annotation.Keep

@Keep
data class PostTemplate(
    val customPublishTemplate: CustomPublishTemplate?,
    val systemPublishTemplate: SystemPublishTemplate?,
    val aiPublishTemplate: AIPublishTemplate?
) {
    /** 自定义发布模板 */
    @Keep
    data class CustomPublishTemplate(
        val customCategoryList: List<Category>?
    )

    /**
     * Nothing here enforces unique ids or consistency between subCategoryList and
     * threeLevelClassification.
     */
    @Keep
    data class Category(
        val id: Long?,
        val name: String?,
        val desc: String?,
        val subCategoryList: List<SubCategory>?,
        val threeLevelClassification: List<String>?
    )

    @Keep
    data class SubCategory(
        val id: Long?,
        val name: String?
    )

    /** 系统发布模板 */
    @Keep
    data class SystemPublishTemplate(
        val systemCategoryList: List<SystemCategory>?
    )

    @Keep
    data class SystemCategory(
        val id: Long?,
        val desc: String?,
        val icon: String?,
        val iconAnimation: String?,
        val name: String?
    )

    /** AI发布模板 */
    @Keep
    data class AIPublishTemplate(
        val prompt: List<Prompt>?,
        val aiKeywords: List<AIKeyword>?,
        val aiCategoryList: List<AICategory>?
    )

    /**
     * customCategoryIds holds Long ids of the same type as Category.id, but no link between them
     * is checked here.
     */
    @Keep
    data class Prompt(
        val customCategoryIds: List<Long>?,
        val desc: String?
    )

    /**
     * Duplicate customCategoryId entries are not prevented.
     */
    @Keep
    data class AIKeyword(
        val customCategoryId: Long?,
        val keywords: List<String>?
    )

    @Keep
    data class AICategory(
        val id: Long?,
        val name: String?,
        val bubbleTextList: List<String>?,
        val floatingText: String?,
        val icon: String?,
        val promptValue: String?
    )
}
