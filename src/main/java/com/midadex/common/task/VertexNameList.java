/*
 * Holds the vertex names, relation map and property map that an RdfNameParser yields for one file,
 * plus a prefix used to label that file. The two maps are fetched from the parser only after
 * getVertexList(file) has run on it. The getters hand back the stored set and the per-name map
 * entries as they are.
 */
package com.midadex.common.task;

import com.midadex.framework.utilities.unittest.RdfNameParser;
import com.midadex.framework.vertex.exception.TaskException;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Allows managing of maps or lists
 * 
 * @see com.midadex.framework.utilities.unittest.RdfNameParser
 * 
 */
public class VertexNameList
{
    private final Set<String> _list;
    private final File _file;
    private final Map<String, Set<String>> _mapRel;
    private final Map<String, Set<String>> _mapProp;
    private final String _prefix;

    public VertexNameList(final RdfNameParser parser, final File file, final String prefix) throws ParserConfigurationException, SAXException, IOException
    {
        _list = parser.getVertexList(file);
        _mapRel = parser.getRelMap();
        _mapProp = parser.getPropMap();
        _prefix = prefix;
        // A file that yields no vertex names is rejected with a TaskException that names its
        // canonical path.
        if (_list.size() == 0)
        {
            throw new TaskException("VertexNameList/File is empty : " + file.getCanonicalPath());
        }
        this._file = file;
    }

    public Set<String> getList()
    {
        return _list;
    }

    public Set<String> getRelMap(final String name)
    {
        return _mapRel.get(name);
    }

    public String getName()
    {
        // For prefix src and a file named a.rdf, this returns src:a.rdf.
        return _prefix + ":" + _file.getName();
    }

    public Set<String> getPropMap(final String name)
    {
        return _mapProp.get(name);
    }
}
