/*
 * Parses the same SoloPiece fields from JSON with long keys ("book_id", "tempo", ...) and with
 * short keys ("bd", "t", ...). It also checks that load returns false for a path that doesn't
 * exist. The last test has ScoreSvgParser load an SVG group that mixes shapes with only a tp
 * attribute and shapes with drawn geometry.
 */
package com.zennolia.xsrmservice.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zennolia.xsrmservice.render.ScoreSvgParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A piece's json comes with long or short keys; both fill the same piece. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SoloPieceTest {

    @Test
    public void longKeys() {
        SoloPiece piece = new SoloPiece();
        // "r1" becomes playbackModes[1] = 12, each "systems" entry goes into systemPageMap keyed
        // by its "s", "kc_type" fills modeName, and "spg.tm" fills pageSettings.tm.
        assertTrue(piece.parse("{\"v\":16,\"book_id\":3,\"piece_id\":7,\"pages\":2,\"tempo\":120,"
                + "\"beat_numerator\":3,\"beat_denominator\":8,\"has_repeat\":1,\"r1\":[1,12],"
                + "\"systems\":[{\"s\":0,\"p\":0,\"y\":100},{\"s\":1,\"p\":1,\"y\":300}],"
                + "\"kc_root\":\"D4\",\"kc_type\":\"minor\",\"spg\":{\"tm\":0.5}}"));
        assertEquals(3, piece.bookId);
        assertEquals(7, piece.pieceId);
        assertEquals(2, piece.pageCount);
        assertEquals(120.0, piece.tempo, 0);
        assertEquals(3, piece.beatsPerMeasure);
        assertEquals(8, piece.beatUnit);
        assertTrue(piece.hasRepeats);
        assertEquals(12, (int) piece.playbackModes.get(1));
        // Giving "r1" does not set playbackParams.
        assertNull(piece.playbackParams);
        assertEquals(1, piece.systemPageMap.get(1).p);
        assertEquals("minor", piece.modeName);
        assertEquals(0.5, piece.pageSettings.tm, 0);
        // The input has no lead-in key, so leadIn keeps -1.0.
        assertEquals(-1.0, piece.leadIn, 0);
        assertFalse(piece.isJsonFormat());
    }

    @Test
    public void shortKeys() {
        SoloPiece piece = new SoloPiece();
        // "bd", "pd", "p", "t", "bn" and "hm" fill bookId, pieceId, pageCount, tempo,
        // beatsPerMeasure and handMode; each "sy" entry is keyed by its "s".
        assertTrue(piece.parse("{\"bd\":4,\"pd\":9,\"p\":3,\"t\":72,\"bn\":2,\"bdn\":4,\"hm\":1,"
                + "\"sy\":[{\"s\":2,\"p\":1}],\"tr\":{\"1\":[]}}"));
        assertEquals(4, piece.bookId);
        assertEquals(9, piece.pieceId);
        assertEquals(3, piece.pageCount);
        assertEquals(72.0, piece.tempo, 0);
        assertEquals(2, piece.beatsPerMeasure);
        assertEquals(1, piece.handMode);
        assertEquals(1, piece.systemPageMap.get(2).p);
        // Long-key input gives false here and this short-key input gives true.
        assertTrue(piece.isJsonFormat());
    }

    @Test
    public void missingFile() {
        // A missing file gives false rather than an exception.
        assertFalse(new SoloPiece().load("/nonexistent/1.json"));
    }

    /** A polyline or path given only by a template not drawn before is left out; the rest of the score still loads. */
    @Test
    public void scoreWithAnUnknownShapeTemplateLoads() throws Exception {
        File svg = File.createTempFile("piece", ".svg");
        svg.deleteOnExit();
        // In each pair, the tp-only shape comes before the one with geometry (d or points), so it
        // names a template that has not been drawn yet.
        Files.write(svg.toPath(), ("<svg><g uid=\"2\" typeid=\"1\" page=\"0\" system=\"0\" transform=\"matrix(1,0,0,1,0,0)\">"
                + "<path tp=\"clef\"/><path d=\"M0,0 L5,5\"/><polyline tp=\"staff\"/><polyline points=\"0,0 5,5\"/></g></svg>").getBytes(StandardCharsets.UTF_8));
        ScoreSvgParser parser = new ScoreSvgParser();
        // A SoloPiece that was never parsed is passed as the score settings.
        parser.setScoreSettings(new SoloPiece());
        assertTrue(parser.loadFromFile(svg.getPath()));
    }
}
