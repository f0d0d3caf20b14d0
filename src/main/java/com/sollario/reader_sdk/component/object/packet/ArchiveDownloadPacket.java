package com.sollario.reader_sdk.component.object.packet;


public class ArchiveDownloadPacket {
}
