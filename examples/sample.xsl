<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text"/>
  <xsl:template match="/library">
    <xsl:text>Books, oldest first:&#10;</xsl:text>
    <xsl:for-each select="book">
      <xsl:sort select="@year" data-type="number"/>
      <xsl:value-of select="concat(@year, '  ', title, ' (', author, ')&#10;')"/>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
