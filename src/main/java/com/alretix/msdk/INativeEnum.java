package com.alretix.msdk;

/**
 * An MSDK enum whose members carry the MSDK core's native values; a maskable
 * enum's values are bits that combine into a mask.
 */
public interface INativeEnum
{
    int getNative();
    Boolean isMaskable();
}
