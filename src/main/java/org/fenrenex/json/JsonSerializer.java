/*
 * Converts objects to JSON and back by dispatching on class to registered serializers.
 * toJsonObject adds the @c, @v or @b bookkeeping keys and hands the object to an ObjectSerializer.
 * The field, list, map and array serializers call back into converterFor, toJsonObject and
 * fromJsonObject for nested values. Lookups try the exact class and then the superclass chain, and
 * every array class goes to the single array serializer. Both directions share one class-name
 * policy: typeName strips the package prefix and applies the serialize restriction, while
 * classForName restores the prefix and applies the deserialize restriction against the same
 * allow-lists.
 */
package org.fenrenex.json;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import org.fenrenex.annotation.RuntimeTypeMarker;
import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.fenrenex.json.value.BooleanConverter;
import org.fenrenex.json.value.ByteConverter;
import org.fenrenex.json.value.CardConverter;
import org.fenrenex.json.value.DateConverter;
import org.fenrenex.json.value.DoubleConverter;
import org.fenrenex.json.value.EnumFieldHandler;
import org.fenrenex.json.value.EnumSetFieldHandler;
import org.fenrenex.json.value.EnumValueConverter;
import org.fenrenex.json.value.FloatConverter;
import org.fenrenex.json.value.IntegerConverter;
import org.fenrenex.json.value.LongConverter;
import org.fenrenex.json.value.ShortConverter;
import org.fenrenex.json.value.StringConverter;
import org.fenrenex.util.IoUtil;
import org.fenrenex.util.RevisionReader;
import org.fenrenex.util.StringCodec;

/**
 * Converts Java objects to JSON and vice-versa.
 * 
 * Types are indicated by a @c property with the type name.
 */
public class JsonSerializer {

  /**
   * Has effect only when a package prefix exists; typeName then refuses classes outside the prefix
   * unless they are allow-listed.
   */
  private boolean restrictSerialize;

  /**
   * When set, classForName rejects names that are neither allow-listed nor under the package
   * prefix followed by a dot.
   */
  private boolean restrictDeserialize;

  /**
   * Turns on pooling in sharedInstances; while false, each read produces fresh objects.
   */
  private boolean cacheEnabled;

  /**
   * May be null, which turns off both prefix stripping in typeName and the serialize restriction.
   */
  private final String packagePrefix;

  /**
   * Exact binary class names, as Class.getName gives them, accepted by isAllowedClass.
   */
  private final Set<String> allowedClasses;

  /**
   * Matched exactly against the text before the last dot of a class name, so allowing a package
   * does not allow its subpackages. A nested class such as a.b.Outer$Inner counts as package a.b.
   */
  private final Set<String> allowedPackages;

  /**
   * Serializers which write an object into its own JSON object, by class.
   */
  private final Map<Class<?>, ObjectSerializer> objectSerializers;

  /**
   * Serializers which write a value as a named field of a JSON object, by class.
   */
  private final Map<Class<?>, FieldSerializer> fieldSerializers;

  /**
   * Converters between scalar values and strings, by class.
   */
  private final Map<Class<?>, TypeConverter> converters;

  /**
   * A serializer specialized for arrays
   */
  private final FieldSerializer arraySerializer;

  /**
   * Wraps the array serializer so that a top-level array is written under an "array" key of its
   * own JSON object.
   */
  private final ObjectSerializer arrayObjectSerializer;

  /**
   * Each value is its own key, so lookups use equals and hashCode to map a freshly read equal
   * value to the first instance seen. Entries stay until clearInstances.
   */
  private final Map<Object, Object> sharedInstances;

  private final Map<Class<?>, Object> defaultValues;

  /**
   * Shared by all enum types, since converterFor checks for Enum subclasses before it consults the
   * converters map.
   */
  private final TypeConverter enumConverter;

  public JsonSerializer() {
    this(null);
  }

  /**
   * Creates a new serializer. 
   * @param packagePrefix prefix which is stripped from serialized class names;
   * class names starting with '.' are read back with this prefix prepended.
   */
  public JsonSerializer(String packagePrefix) {
    super();

    this.packagePrefix = packagePrefix;
    this.allowedClasses = new HashSet<String>();
    this.allowedPackages = new HashSet<String>();

    // Identity maps suffice because Class objects compare by identity. Primitive and wrapper
    // classes, such as int and Integer, are separate keys, so each needs its own entry.
    this.objectSerializers = new IdentityHashMap<Class<?>, ObjectSerializer>();
    this.fieldSerializers = new IdentityHashMap<Class<?>, FieldSerializer>();
    this.converters = new IdentityHashMap<Class<?>, TypeConverter>();
    this.arraySerializer = new ArraySerializer(this);
    this.arrayObjectSerializer = new NamedObjectSerializer(arraySerializer, "array");
    this.sharedInstances = new HashMap<Object, Object>();
    this.defaultValues = new HashMap<Class<?>, Object>();
    this.enumConverter = new EnumValueConverter();

    // scalar value converters
    converters.put(String.class, new StringConverter());
    converters.put(Integer.class, new IntegerConverter());
    converters.put(Integer.TYPE, new IntegerConverter());
    converters.put(Long.class, new LongConverter());
    converters.put(Long.TYPE, new LongConverter());
    converters.put(Short.class, new ShortConverter());
    converters.put(Short.TYPE, new ShortConverter());
    converters.put(Byte.class, new ByteConverter());
    converters.put(Byte.TYPE, new ByteConverter());
    converters.put(Float.class, new FloatConverter());
    converters.put(Float.TYPE, new FloatConverter());
    converters.put(Double.class, new DoubleConverter());
    converters.put(Double.TYPE, new DoubleConverter());
    converters.put(Boolean.class, new BooleanConverter());
    converters.put(Boolean.TYPE, new BooleanConverter());
    converters.put(Card.class, new CardConverter());
    converters.put(Date.class, new DateConverter());
    
    // add converters as field and object serializers
    for (Map.Entry<Class<?>, TypeConverter> entry : converters.entrySet()) {
      Class<?> clazz = entry.getKey();
      TypeConverter converter = entry.getValue();
      // Runs after every converter is registered. Each scalar class thus gets a field serializer
      // that omits default values and an object serializer that stores a single value key. The
      // later puts use other classes and replace none of these.
      fieldSerializers.put(clazz, new DefaultValueFieldSerializer(converter));
      objectSerializers.put(clazz, new ValueSerializer(converter));
    }

    // full serializers
    ListSerializer listSerializer = new ListSerializer(this);
    CardsListSerializer cardsListSerializer = new CardsListSerializer(this);
    MapSerializer mapSerializer = new MapSerializer(this);
    EnumFieldHandler enumFieldHandler = new EnumFieldHandler(this);
    EnumSetFieldHandler enumSetFieldHandler = new EnumSetFieldHandler();
    
    // The Object entries are the fallbacks reached when the superclass walk ends. The Enum and
    // EnumSet entries are reached from concrete subclasses through that walk.
    fieldSerializers.put(Object.class, new ObjectFieldHandler(this));
    fieldSerializers.put(List.class, listSerializer);
    fieldSerializers.put(ArrayList.class, listSerializer);
    fieldSerializers.put(LinkedList.class, listSerializer);
    fieldSerializers.put(Map.class, mapSerializer);
    fieldSerializers.put(TreeMap.class, mapSerializer);
    fieldSerializers.put(HashMap.class, mapSerializer);
    fieldSerializers.put(Enum.class, enumFieldHandler);
    fieldSerializers.put(Cards.class, cardsListSerializer);
    fieldSerializers.put(EnumSet.class, enumSetFieldHandler);
    
    NamedObjectSerializer listNamed = new NamedObjectSerializer(listSerializer, "list");
    NamedObjectSerializer mapNamed = new NamedObjectSerializer(mapSerializer, "map");
    
    objectSerializers.put(Object.class, new ReflectiveSerializer(this));
    objectSerializers.put(List.class, listNamed);
    objectSerializers.put(ArrayList.class, listNamed);
    objectSerializers.put(LinkedList.class, listNamed);
    objectSerializers.put(Map.class, mapNamed);
    objectSerializers.put(TreeMap.class, mapNamed);
    objectSerializers.put(HashMap.class, mapNamed);
    objectSerializers.put(Enum.class, new NamedObjectSerializer(enumFieldHandler, "enum"));
    objectSerializers.put(Cards.class, new NamedObjectSerializer(cardsListSerializer, "cards"));
    objectSerializers.put(EnumSet.class, new NamedObjectSerializer(enumSetFieldHandler, "enumset"));
    
    defaultValues.put(boolean.class, Boolean.valueOf(false));

  }

  public void setCacheEnabled(boolean cacheEnabled) {
    this.cacheEnabled = cacheEnabled;
  }
  
  /**
   * Without this, later reads with caching on keep returning instances pooled by earlier reads.
   */
  public void clearInstances() {
    sharedInstances.clear();
  }

  public void allowClass(Class<?> cls) {
    allowedClasses.add(cls.getName());
  }

  public void allowPackage(Package p) {
    allowedPackages.add(p.getName());
  }

  public void write(Object object, Writer writer) throws IOException {
    writeTyped(object, writer, null);
  }
  
  public void writeTyped(Object object, Writer writer, Class clazz) throws IOException {
    try {
      if (object == null) {
        writer.write("null");
      } else {
        JSONObject json = toJsonObject(object, clazz);
        writer.write(json.toString());
      }
    } catch (JSONException e) {
      e.printStackTrace();
      throw new IOException("Exception generating JSON: " + e.getMessage());
    }
  }

  public String toJson(Object o) throws IOException {
    StringWriter writer = new StringWriter();
    writeTyped(o, writer, null);
    return writer.toString();
  }

  /**
   * Interfaces are not searched: an unregistered interface has no superclass, so the walk ends and
   * the exception is thrown. An enum constant with a body reaches Enum by way of its enum class.
   */
  ObjectSerializer objectSerializerFor(Class<?> valueClass) throws JSONException {
    if (valueClass.isArray()) {
      return arrayObjectSerializer;
    }

    ObjectSerializer serializer = objectSerializers.get(valueClass);
    if (serializer != null) {
      return serializer;
    }

    // check superclasses
    Class<?> attempt = valueClass;
    do {
      serializer = objectSerializers.get(attempt);
      if (serializer != null) {
        return serializer;
      }
      attempt = attempt.getSuperclass();
    } while (attempt != null);

    throw new JSONException("Cannot find object serializer for " + valueClass);
  }

  /**
   * Follows the same order as objectSerializerFor, but anything unmatched, interfaces such as Set
   * included, falls back to the Object field handler.
   */
  FieldSerializer fieldSerializerFor(Class<?> valueClass) throws JSONException {
    if (valueClass.isArray()) {
      return arraySerializer;
    }
    FieldSerializer serializer = fieldSerializers.get(valueClass);
    if (serializer != null) {
      return serializer;
    }

    // check superclasses
    Class<?> attempt = valueClass;
    do {
      serializer = fieldSerializers.get(attempt);
      if (serializer != null) {
        return serializer;
      }
      attempt = attempt.getSuperclass();
    } while (attempt != null);

    // else return generic object field serializer
    serializer = fieldSerializers.get(Object.class);
    if (serializer == null) {
      throw new JSONException("Cannot find field serializer for " + valueClass);
    }

    return serializer;
  }


  /**
   * Apart from enums, a type needs an exact entry, with no superclass walk. The result is
   * therefore null for types such as Object or Number, and callers then write such values as
   * objects.
   */
  TypeConverter converterFor(Class<?> type) throws JSONException {
    if (Enum.class.isAssignableFrom(type)) {
      return enumConverter;
    }
    return converters.get(type);
  }

  /**
   * With prefix org.fenrenex, org.fenrenex.card.Card becomes .card.Card, which classForName turns
   * back by prepending the prefix. java.util.ArrayList stays whole, but throws when
   * restrictSerialize is set and the class is not allow-listed.
   */
  public String typeName(Class<?> clazz) throws JSONException {
    String className = clazz.getName();
    if (packagePrefix != null) {
      if (className.startsWith(packagePrefix)) {
        return className.substring(packagePrefix.length());
      } else if (restrictSerialize && !isAllowedClass(className)) {
        throw new SerializeOutsidePackageException("Cannot serialize outside package: " + className);
      }
    }
    return className;
  }

  private boolean isAllowedClass(String className) {
    if (allowedClasses.contains(className)) {
      return true;
    }
    String packageName = className.substring(0, className.lastIndexOf('.'));
    if (allowedPackages.contains(packageName)) {
      return true;
    }
    return false;
  }

  public JSONObject toJsonObject(Object value, Class<?> expectedClass) throws JSONException {
    Class<?> valueClass = value.getClass();
    JSONObject json = new JSONObject();

    // Binary-encoded values get only an @b key, with no @c or @v, so fromJsonObject recognises
    // them by @b alone. The encoded bytes are read back there through a gzip and object stream.
    // value must not be null.
    if (valueClass.isAnnotationPresent(BinaryEncoded.class)) {
      try {
        json.put("@b", StringCodec.encode(IoUtil.serialize(value, true)));
      } catch (IOException e) {
        throw new JSONException(e);
      }
    } else {
      // A revision of 0 writes no @v; fromJsonObject treats a missing @v as 0, so both sides
      // agree.
      long version = RevisionReader.getRevision(valueClass);
      if (version != 0) {
        json.put("@v", String.valueOf(version));
      }
      // With expectedClass null, @c is always written: an Integer then gets @c java.lang.Integer
      // plus the value key from its ValueSerializer. Written with Integer.class, it gets only the
      // value key.
      if (valueClass != expectedClass) {
        json.put("@c", typeName(valueClass));
      }

      objectSerializerFor(valueClass).write(value, json);
    }

    return json;
  }

  /**
   * True for an exact match or for a wrapper against its own primitive. (Integer, int) is true,
   * while (Integer, long) and (int, Integer) are false.
   */
  boolean isPrimitiveCompatible(Class<?> valueClass, Class<?> componentClass) {
    if (valueClass == componentClass) {
      return true;
    }

    if (componentClass.isPrimitive()) {
      if (valueClass == Integer.class && componentClass == Integer.TYPE)
        return true;
      if (valueClass == Short.class && componentClass == Short.TYPE)
        return true;
      if (valueClass == Long.class && componentClass == Long.TYPE)
        return true;
      if (valueClass == Boolean.class && componentClass == Boolean.TYPE)
        return true;
      if (valueClass == Character.class && componentClass == Character.TYPE)
        return true;
      if (valueClass == Byte.class && componentClass == Byte.TYPE)
        return true;
      if (valueClass == Float.class && componentClass == Float.TYPE)
        return true;
      if (valueClass == Double.class && componentClass == Double.TYPE)
        return true;
    }

    return false;
  }

  /**
   * Reads the whole input in 4096-character chunks so the tokenizer sees the full text at once.
   */
  private static String readAll(Reader reader) throws IOException {
    StringWriter text = new StringWriter();
    char[] buffer = new char[4096];
    for (int n; (n = reader.read(buffer)) != -1;) {
      text.write(buffer, 0, n);
    }
    return text.toString();
  }

  public Object read(Reader reader) throws IOException {
    Object json = null;
    try {
      json = new JSONTokener(readAll(reader)).nextValue();
      if (json == JSONObject.NULL) {
        return null;
      } else {
        return fromJsonObject((JSONObject) json, null);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      throw new IOException("Exception parsing JSON: " + e.getMessage());
    } catch (ClassCastException e) {
      e.printStackTrace();
      throw new IOException("Not a JSONObject: " + json);
    }

  }
  
  public Object fromJson(String str) throws IOException {
    return read(new StringReader(str));
  }

  public Object fromJsonObject(JSONObject json, Class<?> expectedClass) throws JSONException {

    // The @b branch is checked first and returns at once, so any other keys beside @b are ignored.
    if (json.has("@b")) {
      String buf = json.getString("@b");
      try {
        byte[] bytes = StringCodec.decode(buf);
        // the payload's classes are looked up as @c type names are, under the same allow-list
        ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(new ByteArrayInputStream(bytes))) {
          @Override
          protected Class<?> resolveClass(ObjectStreamClass desc) throws ClassNotFoundException {
            return classForName(desc.getName());
          }
        };
        Object object = in.readObject();
        in.close();
        return object;
      } catch (IOException e) {
        throw new JSONException(e);
      } catch (ClassNotFoundException e) {
        throw new JSONException(e);
      }
    }

    // A @c key overrides expectedClass. Without either, no serializer can be chosen.
    Class<?> valueClass = expectedClass;
    if (json.has("@c")) {
      String typeName = json.getString("@c");
      try {
        valueClass = classForName(typeName);
      } catch (ClassNotFoundException e) {
        throw new JSONException(e);
      }
    } else if (valueClass == null) {
      throw new JSONException("No type indication and no type in JSON representation");
    }

    // do a basic version check
    long version = 0;
    // A stored @v of 3 read while the class's current revision is 4 fails the check and throws.
    long currentVersion = RevisionReader.getRevision(valueClass);
    if (json.has("@v")) {
      version = Long.parseLong(json.getString("@v"));
    }
    if (version != currentVersion && !isVersionCompatible(json, version, currentVersion)) {
      throw new JSONException("Cannot convert " + valueClass.getName() + " from version " + version
          + " to " + currentVersion);
    }
    
    Object value = objectSerializerFor(valueClass).read(json, valueClass);
    
    // Pools only classes annotated with RuntimeTypeMarker, and only while caching is on.
    if (cacheEnabled && valueClass.getAnnotation(RuntimeTypeMarker.class) != null) {
      Object cached = sharedInstances.get(value);
      if (cached != null) {
        value = cached;
      } else {
        sharedInstances.put(value, value);
      }
    }
    
    return value;
  }

  /**
   * Primitive names are matched first and never reach the restriction. A rejected name throws a
   * RuntimeException rather than ClassNotFoundException, so the callers' ClassNotFoundException
   * handlers do not wrap it into a JSONException.
   */
  Class<?> classForName(String className) throws ClassNotFoundException {

    // primitive type names cannot be loaded with Class.forName
    if (className.equals("int")) {
      return int.class;
    } else if (className.equals("byte")) {
      return byte.class;
    } else if (className.equals("short")) {
      return short.class;
    } else if (className.equals("long")) {
      return long.class;
    } else if (className.equals("char")) {
      return char.class;
    } else if (className.equals("float")) {
      return float.class;
    } else if (className.equals("double")) {
      return double.class;
    } else if (className.equals("boolean")) {
      return boolean.class;
    } else if (className.equals("void")) {
      return void.class;
    } else if (className.startsWith(".")) {
      // A leading dot marks a name shortened by typeName; rebuilding it skips the restriction
      // check.
      className = packagePrefix + className;
    } else if (restrictDeserialize && !isAllowedClass(className)
        && (packagePrefix == null || !className.startsWith(packagePrefix + "."))) {
      // With prefix org.fenrenex, org.fenrenexfoo.X that is not allow-listed reaches this throw,
      // while org.fenrenex.card.Card passes through the prefix-plus-dot test.
      throw new RuntimeException("Cannot deserialize outside package: " + className);
    }
    return Class.forName(className);
  }

  public void setRestrictSerialize(boolean restrict) {
    this.restrictSerialize = restrict;
  }

  public void setRestrictDeserialize(boolean restrict) {
    this.restrictDeserialize = restrict;
  }

  /**
   * Returns false for every input, so fromJsonObject accepts only exactly matching revisions.
   */
  private boolean isVersionCompatible(JSONObject json, long version, long currentVersion) {
    return false;
  }

  public static String emptyListJson = "{\"@c\":\"java.util.ArrayList\",\"list\":[]}";

}
