/*
 * Picks a drawable resource for a file from its extension. getFileExtension takes the text after
 * the last dot. getFileTypeIcon lowercases that text and matches it against fixed groups of
 * extensions, so "Report.DOCX" and "report.docx" get the same Word icon. A name whose extension is
 * empty or not listed gets the unknown-file icon.
 */
package com.tmall.campus.utils

object FileTypeUtils {
    
    fun getFileTypeIcon(fileName: String): Int {
        // Only the last dot counts, so "backup.tar.gz" is matched as "gz" and gets the archive
        // icon.
        val extension = getFileExtension(fileName).lowercase()
        // In the executable branch, only "apk" gets its own icon and the other names there get the
        // generic executable icon; an empty extension falls through to else.
        return when (extension) {
            // 常见文档类型
            "doc", "docx" -> R.drawable.ic_file_word
            "xls", "xlsx" -> R.drawable.ic_file_excel
            "ppt", "pptx" -> R.drawable.ic_file_ppt
            "pdf" -> R.drawable.ic_file_pdf
            "txt" -> R.drawable.ic_file_txt
            
            // 图片格式
            "jpg", "jpeg", "png", "bmp", "webp", "svg", "tif", "tiff", "ico", "avif", "heic" -> R.drawable.ic_file_pic
            "gif" -> R.drawable.ic_file_gif
            
            // 音频格式
            "mp3", "wav", "ogg", "wma", "aac", "flac", "m4a" -> R.drawable.ic_file_audio
            
            // 视频格式
            "mp4", "avi", "mkv", "mov", "wmv", "flv", "webm", "m4v", "3gp", "rmvb" -> R.drawable.ic_file_video
            
            // 压缩文件
            "zip", "rar", "7z", "tar", "gz", "bz2", "xz", "iso", "cab" -> R.drawable.ic_file_zip
            
            // 可执行文件
            "apk", "exe", "msi", "dmg", "deb", "rpm" -> if (extension == "apk") R.drawable.ic_file_apk else R.drawable.ic_file_exe
            
            // 电子书
            "epub", "mobi", "azw", "azw3" -> R.drawable.ic_file_epub
            
            // 邮件
            "msg", "eml", "pst", "ost" -> R.drawable.ic_file_outlook
            
            // Visio 文件
            "vsd", "vsdx", "vsdm", "vss", "vssx", "vst" -> R.drawable.ic_file_visio
            
            // RTF 文件
            "rtf" -> R.drawable.ic_file_rtf
            
            // 编程语言文件
            "java", "kt", "py", "js", "ts", "css", "cpp", "c", "h", "hpp",
            "go", "rs", "php", "rb", "swift", "sh", "bat", "ps1", "sql", "xml", "json", "cmd" -> R.drawable.ic_file_code
            
            // Markdown 文件
            "md", "markdown" -> R.drawable.ic_file_markdown
            
            // 3D 模型文件
            "3ds", "max", "obj", "fbx", "c4d", "stl", "ply", "blend", "dae", "ma", "mb" -> R.drawable.ic_file_3d
            
            // 网页快捷方式
            "url", "webloc", "htm", "html" -> R.drawable.ic_file_link
            
            else -> R.drawable.ic_file_unknown // 未知类型文件的默认图标
        }
    }
    
    fun getFileExtension(fileName: String): String {
        val lastDotIndex = fileName.lastIndexOf('.')
        // The dot must be neither the first nor the last character. So ".gitignore" (dot at 0) and
        // "notes." both give "", while "a.b" gives "b".
        return if (lastDotIndex > 0 && lastDotIndex < fileName.length - 1) {
            fileName.substring(lastDotIndex + 1)
        } else {
            ""
        }
    }
}
