/*
 * Builds protobuf requests for the tile ids inside a bounding box, a tile's vector data, a tile's
 * names and a feature's attributes. Each request is serialized to bytes and passed to the native
 * map service through AutoSdkMapServiceJNI, and the response bytes are returned to the caller.
 * TILE_TYPE selects which protobuf tile type and options go into each request. The class holds no
 * mutable state, and callers reach it only through the shared instance.
 */
package com.fenvovel.sdk.map;

import com.google.protobuf.InvalidProtocolBufferException;
import com.fenvovel.arp.sdk.jni.AutoSdkMapServiceJNI;
import com.fenvovel.foundation.log.LogEnum;
import com.fenvovel.proto.ngx_map.NgxVectorMap;
import com.fenvovel.sdk.logging.Log;

/**
 * MapTile
 * provide APIs for developer to get vector tiles and map attributes.
 */

final class MapTile {
    /**
     * The constructor is private, so this is the only instance.
     */
    static final MapTile INSTANCE = new MapTile();


    /*****************************************************************
     * constant data structure definition
     ******************************************************************/
    public enum TILE_TYPE {
        TILE_TYPE_ROAD,
        TILE_TYPE_FEATURE,
        /**
         * EDGE is recognized only by getNgxMapTile, where it becomes a road tile request; the
         * other requests treat it like NONE.
         */
        TILE_TYPE_EDGE,
        /**
         * With NONE, the requests leave the tile type and any type-specific options unset.
         */
        TILE_TYPE_NONE,
    }


    /*****************************************************************
     * getNgxTileIds
     * get the ids of the tiles inside the bound box.
     ******************************************************************/
    byte[] getNgxTileIds(int minX, int minY, int maxX, int maxY, int minZoom, int maxZoom, TILE_TYPE eTileType) {

        NgxVectorMap.BoundBox.Builder boundBoxBuilder = NgxVectorMap.BoundBox.newBuilder();
        boundBoxBuilder.setMinX(minX);
        boundBoxBuilder.setMinY(minY);
        boundBoxBuilder.setMaxX(maxX);
        boundBoxBuilder.setMaxY(maxY);

        NgxVectorMap.TileIdsRequest.Builder tileIdRequestBuilder = NgxVectorMap.TileIdsRequest.newBuilder();
        // Road requests send minZoom and maxZoom as a function class range, so minZoom 0 and
        // maxZoom 3 ask for function classes 0 to 3.
        if (eTileType == TILE_TYPE.TILE_TYPE_ROAD) {
            tileIdRequestBuilder.setTileType(NgxVectorMap.TileType.ROAD_TILE);

            tileIdRequestBuilder.setMinFunctionClass(minZoom);
            tileIdRequestBuilder.setMaxFunctionClass(maxZoom);
        } else if (eTileType == TILE_TYPE.TILE_TYPE_FEATURE) {
            tileIdRequestBuilder.setTileType(NgxVectorMap.TileType.FEATURE_TILE);
            // Feature requests fix the layer at -1 and send minZoom and maxZoom as a zoom range.
            tileIdRequestBuilder.setLayer(-1);
            tileIdRequestBuilder.setMinZoom(minZoom);
            tileIdRequestBuilder.setMaxZoom(maxZoom);
        }
        // The bounding box is set for every type, so an EDGE or NONE request carries only the box.
        tileIdRequestBuilder.setBoundBox(boundBoxBuilder);

        return AutoSdkMapServiceJNI.getInstance().getNgxTileIds(tileIdRequestBuilder.build().toByteArray());
    }


    /*****************************************************************
     * getNgxMapTile
     * get map tile contains the vector data to draw.
     *
     ******************************************************************/
    byte[] getNgxMapTile(int tileId, TILE_TYPE eTileType) {
        NgxVectorMap.TileDataRequest.Builder tileRequestBuilder = NgxVectorMap.TileDataRequest.newBuilder();

        tileRequestBuilder.setTileId(tileId);
        if (eTileType == TILE_TYPE.TILE_TYPE_ROAD) {
            tileRequestBuilder.setTileType(NgxVectorMap.TileType.ROAD_TILE);
            // ROAD and EDGE both ask for ROAD_TILE and differ only in this option, 2 here and 1
            // for EDGE.
            tileRequestBuilder.setRoadTileRequestOption(2);
        } else if (eTileType == TILE_TYPE.TILE_TYPE_FEATURE) {
            tileRequestBuilder.setTileType(NgxVectorMap.TileType.FEATURE_TILE);
        } else if (eTileType == TILE_TYPE.TILE_TYPE_EDGE) {
            tileRequestBuilder.setTileType(NgxVectorMap.TileType.ROAD_TILE);
            tileRequestBuilder.setRoadTileRequestOption(1);
        }
        byte[] response = AutoSdkMapServiceJNI.getInstance().getNgxMapTile(tileRequestBuilder.build().toByteArray());
        // A null response skips parsing, and null is returned.
        if (response != null){
            try {
                // The parsed message and its road data are discarded. A parse failure is only
                // logged, and the same bytes are returned either way.
                NgxVectorMap.TileDataResponse tileDataResponse = NgxVectorMap.TileDataResponse.parseFrom(response);
                tileDataResponse.getRoadTileData();
            } catch (InvalidProtocolBufferException e){
                Log.log(LogEnum.LogPriority.error, Log.MODULE_SDK, getClass(), "getNgxMapTile", e);
            }
        }
        return response;
    }


    /*****************************************************************
     * getNgxTileNames
     * get names of the tile
     *
     *****************************************************************/
    byte[] getNgxTileNames(int tileId, TILE_TYPE eTileType) {
        NgxVectorMap.TileNamesRequest.Builder nameRequestBuilder = NgxVectorMap.TileNamesRequest.newBuilder();
        nameRequestBuilder.setTileId(tileId);

        // EDGE and NONE fall through here, so the name request carries only the tile id.
        if (eTileType == TILE_TYPE.TILE_TYPE_ROAD) {
            nameRequestBuilder.setTileType(NgxVectorMap.TileType.ROAD_TILE);
        } else if (eTileType == TILE_TYPE.TILE_TYPE_FEATURE) {
            nameRequestBuilder.setTileType(NgxVectorMap.TileType.FEATURE_TILE);
        }

        return AutoSdkMapServiceJNI.getInstance().getNgxTileNames(nameRequestBuilder.build().toByteArray());
    }


    /*****************************************************************
     * getNgxAttributes
     * get attributes for the feature
     *
     ******************************************************************/
    byte[] getNgxAttributes(int spaceId) {
        byte[] response = null;
        NgxVectorMap.SpaceAttributesRequest.Builder attributesRequestBuilder = NgxVectorMap.SpaceAttributesRequest.newBuilder();
        attributesRequestBuilder.setSpaceId(spaceId);

        try {
            // Catching Throwable means any error from the native call is logged with its message
            // and null is returned.
            response = AutoSdkMapServiceJNI.getInstance().getNgxAttributes(attributesRequestBuilder.build().toByteArray());
        } catch (Throwable e) {
            Log.log(LogEnum.LogPriority.error, Log.MODULE_SDK, getClass(), e.getMessage());
        }
        return response;
    }

    private MapTile() {
    }
}
