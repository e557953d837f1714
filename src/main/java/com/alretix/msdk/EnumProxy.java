package com.alretix.msdk;

import java.util.EnumSet;

/**
 * Carries an MSDK enum's native value, a single member or, for a maskable
 * enum, a set of members ORed into a mask.
 */
public final class EnumProxy<T extends Enum<T> & INativeEnum>
{
    private final int mNative;
    private final Class<T> mClass;

    public EnumProxy( int val, Class<T> clazz )
    {
        mNative = val;
        mClass = clazz;
    }

    public EnumProxy( T val, Class<T> clazz )
    {
        this( val.getNative(), clazz );
    }

    public EnumProxy( EnumSet<T> val, Class<T> clazz )
    {
        this( maskOf( val ), clazz );
    }

    private static <T extends Enum<T> & INativeEnum> int maskOf( EnumSet<T> set )
    {
        int mask = 0;
        if ( set != null )
        {
            for ( T t : set )
            {
                mask |= t.getNative();
            }
        }
        return mask;
    }

    public int getNative()
    {
        return mNative;
    }

    // The member whose native value this is, or null
    public T getSingle()
    {
        for ( T t : mClass.getEnumConstants() )
        {
            if ( t.getNative() == mNative )
            {
                return t;
            }
        }
        return null;
    }

    // For a maskable enum every member whose bit is set, but MAX and members
    // whose value is 0; for another enum its one member
    public EnumSet<T> getAll()
    {
        EnumSet<T> set = EnumSet.noneOf( mClass );
        T[] members = mClass.getEnumConstants();
        if ( members.length > 0 && members[0].isMaskable() )
        {
            for ( T t : members )
            {
                if ( !"MAX".equals( t.name() ) && t.getNative() != 0 && ( mNative & t.getNative() ) == t.getNative() )
                {
                    set.add( t );
                }
            }
        }
        else if ( getSingle() != null )
        {
            set.add( getSingle() );
        }
        return set;
    }
}
