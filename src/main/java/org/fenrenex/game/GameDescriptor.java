/*
 * Immutable description of a game: name, java package, software version, id and its set of
 * variants.
 */
package org.fenrenex.game;

import java.util.Set;

import org.fenrenex.util.SoftwareVersion;

public class GameDescriptor {
    private final String name;

    private final String javaPackage;

    private final SoftwareVersion version;

    private final long id;

    private final Set<Variant> variants;

    public GameDescriptor(String name, String javaPackage, SoftwareVersion version, long id,
            Set<Variant> variants) {
        super();
        this.name = name;
        this.javaPackage = javaPackage;
        this.version = version;
        this.id = id;
        this.variants = variants;
    }

    public String getName() {
        return name;
    }

    public Set<Variant> getVariants() {
        return variants;
    }

    public long getId() {
        return id;
    }

    public String getJavaPackage() {
        return javaPackage;
    }

    /**
     * The name is left out of the string. Variants are joined with ";" and no separator follows
     * the last one, so variants A and B give "variants=A;B]". An empty set gives "variants=]".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("GameDescriptor[");
        builder.append("javapkg=");
        builder.append(javaPackage);
        builder.append(",version=");
        builder.append(version);
        builder.append(",id=");
        builder.append(id);
        builder.append(",variants=");
        boolean first = true;

        for (Variant variant : variants) {
            if (first) {
                first = false;
            } else {
                builder.append(";");
            }
            builder.append(variant);
        }

        builder.append("]");
        return builder.toString();
    }
}
