/*
 * Maps a receiver class to a rule that names a transformer class, an enabled flag and a list of id
 * prefixes. Callers register rules, then either fetch a rule or ask whether an object id is
 * covered for a class. A rule holding the "*" entry accepts every id. Adding real prefixes drops
 * that entry, so only ids starting with one of them match.
 */
package de.mirorix.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassRegistry
{
    private Map<Class<?>, TypeRule<?>> rules = new HashMap<Class<?>, TypeRule<?>>();

    public <T> void register(Class<T> receiver, TypeRule<T> rule)
    {
        rules.put(receiver, rule);
    }

    @SuppressWarnings("unchecked")
    public <T> TypeRule<T> get(Class<T> receiver)
    {
        return (TypeRule<T>) rules.get(receiver);
    }

    public boolean matches(Class<?> receiver, String objectId)
    {
        // A class with no registered rule yields false rather than an error.
        boolean result = false;

        TypeRule<?> rule = rules.get(receiver);

        if (rule != null)
        {
            result = rule.matches(objectId);
        }

        return result;
    }

    public static class TypeRule<T>
    {
        private Class<? extends Transformer<? super T>> targetClass;
        private List<String> prefixes = new ArrayList<String>();
        private boolean enabled;

        public TypeRule(Class<? extends Transformer<? super T>> targetClass, boolean enabled)
        {
            this.targetClass = targetClass;
            this.enabled = enabled;
            this.prefixes.add("*");
        }

        public TypeRule<T> addPrefixes(String... prefixes)
        {
            if (prefixes != null)
            {
                // Any non-null call removes the wildcard, even one with no arguments; an empty
                // varargs array therefore leaves a rule that matches nothing.
                this.prefixes.remove("*");
                Collections.addAll(this.prefixes, prefixes);
            }
            else
            {
                if (!this.prefixes.contains("*"))
                {
                    this.prefixes.add("*");
                }
            }

            return this;
        }

        public boolean matches(String objectId)
        {
            boolean result = false;

            if (!prefixes.contains("*"))
            {
                for (String prefix : prefixes)
                {
                    if (objectId.startsWith(prefix))
                    {
                        result = true;
                        break;
                    }
                }
            }
            else
            {
                result = true;
            }

            return result;
        }

        public boolean isEnabled()
        {
            return enabled;
        }

        public Class<? extends Transformer<? super T>> getTargetClass()
        {
            return targetClass;
        }
    }

}
