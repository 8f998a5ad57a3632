package com.zennolia.xsrmservice.render;

import java.util.ArrayList;
import java.util.List;

/**
 * The series of one chord, made by the parser for chord links. Unlike a plain Series it keeps
 * every element added: all of them as nodes, the notes (typeId 12) also as members and the rest
 * (stems, beams, flags) as extraMembers, which Track scores. It is removable.
 */
public class Bundle2 extends Series {
    public List<Element> members = new ArrayList<>();
    public List<Element> extraMembers = new ArrayList<>();

    public Bundle2(int kind) {
        super(kind);
    }

    @Override
    public void add(Element node) {
        nodes.add(node);
        if (node.typeId == 12) {
            members.add(node);
        } else {
            extraMembers.add(node);
        }
    }

    @Override
    public boolean isRemovable() {
        return true;
    }
}
