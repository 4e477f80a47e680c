package com.alnedex.hmreader.common.parser;

/**
 * The server's book for a legacy "jz_" book, read from the node named after its id.
 */
public class SyncBookParser extends BookListParser {
}
