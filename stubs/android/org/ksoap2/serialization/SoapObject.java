package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ksoap2-android (not served): an element with named children, printed as
 * anyType{name=value; name=value; }.
 */
public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<String> names = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public int getPropertyCount() {
        return names.size();
    }

    public String getPropertyName(int index) {
        return names.get(index);
    }

    public Object getProperty(int index) {
        return values.get(index);
    }

    /**
     * The first child of that name; RuntimeException when there is none.
     */
    public Object getProperty(String name) {
        int index = names.indexOf(name);
        if (index < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return values.get(index);
    }

    @Override
    public String toString() {
        // This always begins with anyType, whereas the library's toString begins with the
        // element's own name.
        StringBuilder builder = new StringBuilder("anyType{");
        for (int i = 0; i < names.size(); i++) {
            builder.append(names.get(i)).append('=').append(values.get(i)).append("; ");
        }
        return builder.append('}').toString();
    }
}
