package com.lanrato.riversdk.component.core.model;

/**
 * {@link ComponentType}
 * The kinds of SDK component kept in the ComponentManager registry.
 */
public enum ComponentType {
    AUTH
}
