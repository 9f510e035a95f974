/*
 * Writes a trace of each HTTP exchange, with the detail set by Level: request and response lines,
 * then headers, then bodies. Every line starts with the request's tag, and the response is
 * returned as received, with its body still fully readable. Request bodies are copied into a local
 * buffer. Response bodies are buffered inside the source and only clones are read; gzip bodies are
 * inflated for display, and other encodings or binary content are left out. isPlaintext and
 * hasEncodedContent decide which bodies are printed.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.transport.api.okhttp

import java.io.EOFException
import java.io.IOException
import java.nio.charset.Charset
import java.util.Objects
import java.util.concurrent.TimeUnit

import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.http.HttpHeaders

import okio.Buffer
import okio.GzipSource

class HttpLoggingInterceptor : Interceptor {

  /** Names of headers whose values are masked in the log. */
  @Volatile private var headersToRedact = emptySet<String>()

  @Volatile private var level = Level.NONE

  fun setLevel(level: Level) = apply {
    Objects.requireNonNull(level, "level == null. Use Level.NONE instead.")
    this.level = level
  }

  enum class Level {
    /** No logs. */
    NONE,
    /** Logs request and response lines. */
    BASIC,
    /** Logs request and response lines and their respective headers. */
    HEADERS,
    /** Logs request and response lines, their respective headers, and their respective bodies (if present). */
    BODY
  }

  /**
   * Receives each finished log line; intercept uses the instance from noOp.
   */
  fun interface Logger {

    fun log(message: String)

    companion object {
      /** A [Logger] that discards every message. */
      private val NO_OP: Logger = object : Logger {
        override fun log(message: String) {}
      }

      fun noOp(): Logger = NO_OP
    }
  }

  private val logger: Logger = Logger.noOp()

  @Throws(IOException::class)
  override fun intercept(chain: Interceptor.Chain): Response {
    // Read once, so a concurrent setLevel cannot change the detail level partway through one
    // exchange.
    val level = this.level

    val request = chain.request()
    if (level == Level.NONE) {
      return chain.proceed(request)
    }

    val logBody = level == Level.BODY
    val logHeaders = logBody || level == Level.HEADERS

    val requestBody = request.body()

    val connection = chain.connection()
    var requestStartMessage =
        ("--> ${request.method()} ${request.url()}${if (connection != null) " ${connection.protocol()}" else ""}")
    // When headers are not logged, the body size goes on the start line instead; it reads -1 when
    // the length is unknown.
    if (!logHeaders && requestBody != null) {
      requestStartMessage += " (${requestBody.contentLength()}-byte body)"
    }
    logger.log("${requestTag(request)} $requestStartMessage")

    if (logHeaders) {
      if (requestBody != null) {
        // Log the body's own content type and length.
        requestBody.contentType()?.let {
          logger.log("${requestTag(request)} Content-Type: $it")
        }
        if (requestBody.contentLength() != -1L) {
          logger.log("${requestTag(request)} Content-Length: ${requestBody.contentLength()}")
        }
      }

      val headers = request.headers()
      for (i in 0 until headers.size()) {
        val name = headers.name(i)
        // Skip headers from the request body as they are explicitly logged above.
        if (!"Content-Type".equals(name, ignoreCase = true) &&
            !"Content-Length".equals(name, ignoreCase = true)) {
          logHeader(requestTag(request), headers, i)
        }
      }

      when {
        logBody && requestBody != null -> when {
          hasEncodedContent(request.headers()) -> {
            logger.log("${requestTag(request)} --> END ${request.method()} (encoded body omitted)")
          }
          requestBody.isDuplex() -> {
            logger.log("${requestTag(request)} --> END ${request.method()} (duplex request body omitted)")
          }
          else -> {
            // Serializes the whole request body into a local buffer for printing.
            val buffer = Buffer().apply { requestBody.writeTo(this) }
            // A Content-Type without a charset parameter falls back to UTF-8.
            val charset: Charset = requestBody.contentType()?.let { it.charset(UTF_8)!! } ?: UTF_8

            logger.log("${requestTag(request)} ")

            if (isPlaintext(buffer)) {
              logger.log("${requestTag(request)} ${buffer.readString(charset)}")
              logger.log("${requestTag(request)} --> END ${request.method()} (${requestBody.contentLength()}-byte body)")
            } else {
              logger.log("${requestTag(request)} --> END ${request.method()} (binary ${requestBody.contentLength()}-byte body omitted)")
            }
          }
        }
        else -> logger.log("${requestTag(request)} --> END ${request.method()}")
      }
    }

    // Timing covers only chain.proceed, which returns once the response headers arrive; the body
    // reads below are not included.
    val startNs = System.nanoTime()
    val response: Response
    try {
      response = chain.proceed(request)
    } catch (e: Exception) {
      // The failure is logged and rethrown unchanged, so callers see the same exception.
      logger.log("${requestTag(request)} <-- HTTP FAILED: $e")
      throw e
    }

    val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)

    val responseBody = response.body()!!

    val contentLength = responseBody.contentLength()
    // For example, a contentLength of 512 gives "512-byte", and -1 gives "unknown-length".
    val bodySize = if (contentLength != -1L) "$contentLength-byte" else "unknown-length"

    // The status message is added only when it is non-empty, and the body size only when headers
    // are not logged.
    logger.log("${requestTag(request)} <-- ${response.code()}${if (response.message()
            .isEmpty()) "" else " ${response.message()}"} ${response.request().url()} (${tookMs}ms${if (!logHeaders) ", $bodySize body" else ""})")

    if (logHeaders) {
      val headers = response.headers()
      for (i in 0 until headers.size()) {
        logHeader(requestTag(request), headers, i)
      }

      when {
        // hasBody is false for cases such as a HEAD response or a 204 or 304 status.
        !logBody || !HttpHeaders.hasBody(response) -> logger.log("${requestTag(request)} <-- END HTTP")
        hasEncodedContent(response.headers()) -> {
          logger.log("${requestTag(request)} <-- END HTTP (encoded body omitted)")
        }
        else -> {
          val source = responseBody.source()
          // request() pulls the whole body into the source's own buffer without consuming it. The
          // reads below use clones or a new buffer, so the caller still receives every byte.
          source.request(Long.MAX_VALUE) // Buffer the entire body.
          var buffer = source.buffer()

          // For example, 120 compressed bytes that inflate to 400 end the log with "(400-byte,
          // 120-gzipped-byte body)".
          var gzippedLength: Long? = null
          if ("gzip".equals(headers["Content-Encoding"], ignoreCase = true)) {
            gzippedLength = buffer.size()
            GzipSource(buffer.clone()).use { gzippedResponseBody ->
              buffer = Buffer().apply { writeAll(gzippedResponseBody) }
            }
          }

          val charset: Charset = responseBody.contentType()?.let { it.charset(UTF_8)!! } ?: UTF_8

          // isPlaintext only copies a prefix, so this check leaves buffer intact.
          if (!isPlaintext(buffer)) {
            logger.log("${requestTag(request)} ")
            logger.log("${requestTag(request)} <-- END HTTP (binary ${buffer.size()}-byte body omitted)")
            return response
          }

          // A declared length of 0 skips the body text, but an unknown length (-1) still prints
          // it.
          if (contentLength != 0L) {
            logger.log("${requestTag(request)} ")
            logger.log("${requestTag(request)} ${buffer.clone().readString(charset)}")
          }

          logger.log(if (gzippedLength != null) {
            "${requestTag(request)} <-- END HTTP (${buffer.size()}-byte, " + "$gzippedLength-gzipped-byte body)"
          } else {
            "${requestTag(request)} <-- END HTTP (${buffer.size()}-byte body)"
          })
        }
      }
    }

    return response
  }

  /**
   * The tag is rendered by string templating, so a null tag prints as "null".
   */
  private fun requestTag(request: Request) = "${request.tag()}"

  private fun logHeader(requestTag: String, headers: Headers, i: Int) {
    // Names are matched case-sensitively against headersToRedact, and a match replaces the value
    // with a fixed mask.
    val value = if (headers.name(i) in headersToRedact) "\u2588\u2588" else headers.value(i)
    logger.log("$requestTag ${headers.name(i)}: $value")
  }

  companion object {
    private val UTF_8 = Charsets.UTF_8

    /**
     * Returns true if the body in question probably contains human readable text. Uses a small sample
     * of code points to detect unicode control characters commonly used in binary file signatures.
     */
    fun isPlaintext(buffer: Buffer): Boolean {
      try {
        val prefix = Buffer()
        // Samples at most the first 64 bytes; a 10-byte buffer copies all 10. copyTo leaves buffer
        // unread.
        val byteCount = if (buffer.size() < 64L) buffer.size() else 64L
        buffer.copyTo(prefix, 0, byteCount)
        // Checks up to 16 code points, and running out of bytes first counts as text.
        repeat(16) {
          if (prefix.exhausted()) {
            return true
          }
          val codePoint = prefix.readUtf8CodePoint()
          // For example, a NUL byte fails, while tab, newline and carriage return pass as
          // whitespace.
          if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
            return false
          }
        }
        return true
      } catch (_: EOFException) {
        return false // Truncated UTF-8 sequence.
      }
    }

    private fun hasEncodedContent(headers: Headers): Boolean {
      // The Headers lookup ignores case, and a missing header means the body is not encoded. gzip
      // counts as readable because the response path inflates it.
      val contentEncoding = headers["Content-Encoding"] ?: return false
      return !contentEncoding.equals("identity", ignoreCase = true) &&
          !contentEncoding.equals("gzip", ignoreCase = true)
    }
  }
}
