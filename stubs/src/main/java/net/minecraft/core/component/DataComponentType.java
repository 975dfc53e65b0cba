// Stand-in for a data component type: a named key of a stack's components.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {
}
