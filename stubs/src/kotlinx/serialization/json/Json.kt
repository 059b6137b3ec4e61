// Stand-in for kotlinx.serialization.json (stubs/): a JSON tree, parsed by Gson; malformed input throws IllegalStateException.
package kotlinx.serialization.json

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.google.gson.Strictness

sealed class Json {
  companion object Default : Json()

  private val gson: Gson = GsonBuilder().setStrictness(Strictness.STRICT).create()

  fun parseToJsonElement(string: String): JsonElement {
    val tree = try {
      gson.fromJson(string, com.google.gson.JsonElement::class.java)
    }
    catch (e: JsonParseException) {
      // kotlinx.serialization throws SerializationException here instead, a subclass of
      // IllegalArgumentException.
      throw IllegalStateException("Malformed JSON: ${e.message}", e)
    }
    return JsonElement.of(tree ?: throw IllegalStateException("Malformed JSON: empty input"))
  }
}

/** A JSON value; its text is the JSON. Arrays are plain elements here. */
open class JsonElement internal constructor(private val tree: com.google.gson.JsonElement) {
  internal companion object {
    fun of(tree: com.google.gson.JsonElement): JsonElement = when {
      tree.isJsonObject -> JsonObject(tree.asJsonObject)
      tree.isJsonPrimitive || tree.isJsonNull -> JsonPrimitive(tree)
      else -> JsonElement(tree)
    }
  }

  override fun toString(): String = tree.toString()
}

class JsonObject internal constructor(tree: com.google.gson.JsonObject) :
  JsonElement(tree), Map<String, JsonElement> by tree.asMap().mapValues({ JsonElement.of(it.value) })

/** A string, number, boolean or null; [content] is the string itself, or the literal's text. */
class JsonPrimitive internal constructor(tree: com.google.gson.JsonElement) : JsonElement(tree) {
  val content: String = if (tree.isJsonNull) "null" else tree.asString
}
