/*
 * Holds the hits of one query as a list of maps keyed by "ID" and "FNAME" and walks them with a
 * single cursor index. The goto methods move the cursor, and getProperty reads a value from the
 * row the cursor currently marks.
 */
package com.lanvebex.enovfulltextclient.plfclient;

import java.util.Hashtable;
import java.util.Vector;

public final class FtResultSet
{

    FtResultSet(Vector rs)
    {
        m_rs = rs;
        m_irow = 0;
        // The row count is fixed here, and the cursor starts on row 0, so a new set already points
        // at the first hit.
        m_nrow = m_rs.size();
    }

    public String getProperty(String prop)
        throws FtException
    {
    	// Only the two keys that FtSession.query stores in each row are accepted; any other name,
    	// or null, throws before the row is touched.
    	if (prop == null  || (!prop.equals("ID") && !prop.equals("FNAME"))) {
            throw new FtException("Invalid property name: "+prop);
     	}

        return (String)((Hashtable)m_rs.elementAt(m_irow)).get(prop);
    }

    public boolean gotoFirst()
        throws FtException
    {
        m_irow = 0;
        return m_nrow > 0;
    }

    public boolean gotoLast()
        throws FtException
    {
        m_irow = m_nrow-1;
        return m_nrow > 0;
    }

    /**
     * Stops on the last row: with 3 rows and the cursor at index 2 it returns false and the cursor
     * stays put.
     */
    public boolean gotoNext()
        throws FtException
    {
        boolean moved = false;
        if(m_irow < m_nrow-1)
        {
            m_irow++;
            moved = true;
        }
        return moved;
    }

    public boolean gotoPrevious()
        throws FtException
    {
        boolean moved = false;
        if(m_irow > 0)
        {
            m_irow--;
            moved = true;
        }
        return moved;
    }

    private Vector m_rs;
    private int m_irow;
    private int m_nrow;
}
