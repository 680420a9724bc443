package com.norbetra.json;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JsonTest {

    @Test
    public void nidDropsTheFirstCharacterReversesReadsZAsDAndAddsTwo() {
        assertEquals(Integer.valueOf(0x6D + 2), new Nid("xZ6").getNid());
        assertEquals(Integer.valueOf(0x1A3 + 2), new Nid("q3A1").getNid());
        assertEquals(Integer.valueOf(-1), new Nid("x?").getNid());
    }

    @Test
    public void countReadsMissingAndNonNumericValuesAsZero() {
        Count count = LoadService.GSON.fromJson("{\"latifa\": \"7\", \"sms\": \"many\", \"sher\": \"\"}", Count.class);

        assertEquals(7, count.getLatifa());
        assertEquals(0, count.getSms());
        assertEquals(0, count.getSher());
        assertEquals(0, count.getSitata());
    }

    @Test
    public void toMessageSetsTitleAndAuthorApartOnlyWhenPresent() {
        Node node = new Node();
        node.body = "Matn";
        assertEquals("Matn", node.toMessage());

        node.title = "Sarlavha";
        node.author = "Muallif";
        assertEquals("Sarlavha\r\n\r\nMatn\r\n\r\n    Muallif", node.toMessage());
    }
}
