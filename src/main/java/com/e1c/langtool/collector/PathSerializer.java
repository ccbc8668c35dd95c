/*
 * Lets MapDB store resource paths: each is written as its portable string through writeUTF and
 * rebuilt with Path.fromPortableString.
 */
package com.e1c.langtool.collector;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.mapdb.Serializer;

/**
 * MapDB serializer of resource paths, written as their portable string.
 */
public final class PathSerializer
    implements Serializer<IPath>, Serializable
{
    private static final long serialVersionUID = 6240618431540964133L;

    @Override
    public void serialize(DataOutput out, IPath value) throws IOException
    {
        out.writeUTF(value.toPortableString());
    }

    @Override
    public IPath deserialize(DataInput in, int available) throws IOException
    {
        return Path.fromPortableString(in.readUTF());
    }

    @Override
    public int fixedSize()
    {
        // -1 tells MapDB that entries vary in size, since writeUTF writes a length and then the
        // encoded text.
        return -1;
    }
}
