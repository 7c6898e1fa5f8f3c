/*
 * Reads text and copies files from app assets, raw resources and file paths, each as a standalone
 * helper with no shared state. The text readers join lines without separators, and most of the
 * helpers swallow errors, returning false or an empty string instead.
 */
package com.valvito.canshowing.uilib.utils

import android.content.Context
import android.content.res.AssetManager
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.nio.charset.Charset

object FileUtils {
    /**
     * Copies the named asset to output/fileName in 1024-byte chunks, creating missing parent
     * folders. It returns true once the copy finishes and false on an IOException, closing both
     * streams in finally and ignoring any close errors.
     */
    fun copySingleFile(assetManager: AssetManager, fileName: String, output: String): Boolean {
        var `in`: InputStream? = null
        var out: OutputStream? = null
        val file = File(output, fileName)
        if (!file.parentFile.exists()) file.parentFile.mkdirs()
        return try {
            `in` = assetManager.open(fileName)
            out = FileOutputStream(file)
            val buffer = ByteArray(1024)
            var read = `in`.read(buffer)
            while (read != -1) {
                out.write(buffer, 0, read)
                read = `in`.read(buffer)
            }
            true
        } catch (e: IOException) {
            false
        } finally {
            if (`in` != null) {
                try {
                    `in`.close()
                } catch (e: IOException) {
                }
            }
            if (out != null) {
                try {
                    out.flush()
                    out.close()
                } catch (e: IOException) {
                }
            }
        }
    }

    fun getTextFromAssets(context: Context, fileName: String): String {
        var result = ""
        try {
            val `is` = context.assets.open(fileName)
            // The buffer is sized from available() and filled by a single read call; any exception
            // leaves the result as the empty string.
            val length = `is`.available()

            //创建byte数组
            val buffer = ByteArray(length)

            //将文件中的数据到buffer中
            `is`.read(buffer)
            `is`.close()
            val charset = Charset.forName("utf8")
            result = String(buffer, charset)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * 通过R加载文件
     *
     * @param context
     * @param rawId
     * @return 返回内容
     */
    fun getTextFromRaw(context: Context, rawId: Int): String {
        // The reader is closed once every line is read.
        val inputReader = InputStreamReader(context.resources.openRawResource(rawId))
        val bufReader = BufferedReader(inputReader)
        var result = ""
        try {
            while (true) {
                val line = bufReader.readLine()
                if (line == null) break
                // Line breaks are dropped, so lines a and b become ab.
                result += line
            }
            bufReader.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Unlike the other readers, this one lets IOException propagate; it reads lines as UTF-8 and
     * joins them without separators.
     */
    @Throws(IOException::class)
    fun readFile(path: String): String {
        val lines = File(path).readLines()
        var text = ""
        lines.forEach {
            text += it
        }
        return text
    }

}
